/*
 * Describes an application update as an id, an update type and the release it points to. The
 * nested Builder requires id and release but treats type as optional, and its private constructor
 * fills a missing type from the superclass getType(), throwing NullPointerException if that is
 * null too. The with-methods use a second constructor that takes all three values directly. Every
 * new or deserialized instance goes through validate so the superclass check() runs on it.
 */
package com.velsatro.webbrowser.models;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;

public final class ImmutableApplicationUpdateModel extends ApplicationUpdateModel {
  private final String id;
  private final ApplicationUpdateType type;
  private final ApplicationReleaseModel release;

  private ImmutableApplicationUpdateModel(ImmutableApplicationUpdateModel.Builder builder) {
    this.id = builder.id;
    this.release = builder.release;
    // Falls back to the default type of the abstract model when none was set
    this.type = builder.type != null ? builder.type : requireNonNull(super.getType(), "type");
  }

  /**
   * Used by the with-methods, which pass all three values explicitly, so no default for type is
   * applied here.
   */
  private ImmutableApplicationUpdateModel(
      String id,
      ApplicationUpdateType type,
      ApplicationReleaseModel release) {
    this.id = id;
    this.type = type;
    this.release = release;
  }

  /**
   * The Id of the application.
   */
  @Override
  public String getId() {
    return id;
  }

  /**
   * @return The value of the {@code type} attribute
   */
  @Override
  public ApplicationUpdateType getType() {
    return type;
  }

  @Override
  public ApplicationReleaseModel getRelease() {
    return release;
  }

  public final ImmutableApplicationUpdateModel withId(String value) {
    String newValue = requireNonNull(value, "id");
    if (this.id.equals(newValue)) return this;
    return validate(new ImmutableApplicationUpdateModel(newValue, this.type, this.release));
  }

  public final ImmutableApplicationUpdateModel withType(ApplicationUpdateType value) {
    // Checks run as identity, then null, then equals, so an equal but distinct type also returns
    // this without allocating.
    if (this.type == value) return this;
    ApplicationUpdateType newValue = requireNonNull(value, "type");
    if (this.type.equals(newValue)) return this;
    return validate(new ImmutableApplicationUpdateModel(this.id, newValue, this.release));
  }

  public final ImmutableApplicationUpdateModel withRelease(ApplicationReleaseModel value) {
    if (this.release == value) return this;
    ApplicationReleaseModel newValue = requireNonNull(value, "release");
    return validate(new ImmutableApplicationUpdateModel(this.id, this.type, newValue));
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableApplicationUpdateModel
        && equalTo((ImmutableApplicationUpdateModel) another);
  }

  private boolean equalTo(ImmutableApplicationUpdateModel another) {
    return id.equals(another.id)
        && type.equals(another.type)
        && release.equals(another.release);
  }

  @Override
  public int hashCode() {
    // Same h * 33 + fieldHash scheme as the other models; the fields are hashed directly, so a
    // null field would throw NullPointerException here.
    int h = 5381;
    h += (h << 5) + id.hashCode();
    h += (h << 5) + type.hashCode();
    h += (h << 5) + release.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "ApplicationUpdateModel{"
        + "id=" + id
        + ", type=" + type
        + ", release=" + release
        + "}";
  }

  private static ImmutableApplicationUpdateModel validate(ImmutableApplicationUpdateModel instance) {
    instance.check();
    return instance;
  }

  public static ImmutableApplicationUpdateModel copyOf(ApplicationUpdateModel instance) {
    if (instance instanceof ImmutableApplicationUpdateModel) {
      return (ImmutableApplicationUpdateModel) instance;
    }
    return ImmutableApplicationUpdateModel.builder()
        .from(instance)
        .build();
  }

  private Object readResolve() throws ObjectStreamException {
    return validate(this);
  }

  public static Builder builder() {
    return new Builder();
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  public static final class Builder {
    /**
     * Only id and release get init bits (0x3); type has none because the constructor supplies a
     * default when it is unset.
     */
    private static final long INIT_BIT_ID = 0x1L;
    private static final long INIT_BIT_RELEASE = 0x2L;
    private long initBits = 0x3L;

    private String id;
    private ApplicationUpdateType type;
    private ApplicationReleaseModel release;

    private Builder() {
    }

    public final Builder from(ApplicationUpdateModel instance) {
      requireNonNull(instance, "instance");
      id(instance.getId());
      // type() rejects null, so a source whose getType() returns null throws here instead of
      // taking the default.
      type(instance.getType());
      release(instance.getRelease());
      return this;
    }

    public final Builder id(String id) {
      this.id = requireNonNull(id, "id");
      initBits &= ~INIT_BIT_ID;
      return this;
    }

    public final Builder type(ApplicationUpdateType type) {
      // Sets type without touching initBits; leaving it unset lets the constructor fill in the
      // default.
      this.type = requireNonNull(type, "type");
      return this;
    }

    public final Builder release(ApplicationReleaseModel release) {
      this.release = requireNonNull(release, "release");
      initBits &= ~INIT_BIT_RELEASE;
      return this;
    }

    public ImmutableApplicationUpdateModel build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableApplicationUpdateModel.validate(new ImmutableApplicationUpdateModel(this));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
      if ((initBits & INIT_BIT_RELEASE) != 0) attributes.add("release");
      return "Cannot build ApplicationUpdateModel, some of required attributes are not set " + attributes;
    }
  }
}
