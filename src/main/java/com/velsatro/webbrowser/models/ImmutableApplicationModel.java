/*
 * Holds an application's id, details and release as a value that cannot change after construction.
 * New instances come from the nested Builder, which demands all three attributes as non-null
 * before build, or from the with-methods, which copy this instance with one attribute replaced.
 * Both routes, and deserialization through readResolve, pass the new object through validate so
 * the superclass check() runs before it is handed out. Equality, hashing and toString use all
 * three fields.
 */
package com.velsatro.webbrowser.models;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;

public final class ImmutableApplicationModel extends ApplicationModel {
  private final String id;
  private final ApplicationDetailsModel details;
  private final ApplicationReleaseModel release;

  private ImmutableApplicationModel(String id, ApplicationDetailsModel details, ApplicationReleaseModel release) {
    this.id = id;
    this.details = details;
    this.release = release;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public ApplicationDetailsModel getDetails() {
    return details;
  }

  @Override
  public ApplicationReleaseModel getRelease() {
    return release;
  }

  public final ImmutableApplicationModel withId(String value) {
    String newValue = requireNonNull(value, "id");
    // The null check runs before the comparison, so a null id throws NullPointerException instead
    // of reaching equals; an equal id returns this rather than allocating a copy.
    if (this.id.equals(newValue)) return this;
    return validate(new ImmutableApplicationModel(newValue, this.details, this.release));
  }

  public final ImmutableApplicationModel withDetails(ApplicationDetailsModel value) {
    // Only a reference-identical details object short-circuits; an equal but distinct object still
    // produces a new validated instance.
    if (this.details == value) return this;
    ApplicationDetailsModel newValue = requireNonNull(value, "details");
    return validate(new ImmutableApplicationModel(this.id, newValue, this.release));
  }

  public final ImmutableApplicationModel withRelease(ApplicationReleaseModel value) {
    if (this.release == value) return this;
    ApplicationReleaseModel newValue = requireNonNull(value, "release");
    return validate(new ImmutableApplicationModel(this.id, this.details, newValue));
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    // Only another ImmutableApplicationModel can be equal, so a different ApplicationModel
    // subclass holding the same values compares unequal.
    return another instanceof ImmutableApplicationModel
        && equalTo((ImmutableApplicationModel) another);
  }

  private boolean equalTo(ImmutableApplicationModel another) {
    return id.equals(another.id)
        && details.equals(another.details)
        && release.equals(another.release);
  }

  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + fieldHash with silent int overflow; if id hashed to 1, the
    // first step would give 5381 * 33 + 1 = 177574.
    int h = 5381;
    h += (h << 5) + id.hashCode();
    h += (h << 5) + details.hashCode();
    h += (h << 5) + release.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "ApplicationModel{"
        + "id=" + id
        + ", details=" + details
        + ", release=" + release
        + "}";
  }

  private static ImmutableApplicationModel validate(ImmutableApplicationModel instance) {
    instance.check();
    return instance;
  }

  public static ImmutableApplicationModel copyOf(ApplicationModel instance) {
    // An instance already of this type is returned as is, since it cannot change; anything else is
    // copied through the builder, which rejects null attributes.
    if (instance instanceof ImmutableApplicationModel) {
      return (ImmutableApplicationModel) instance;
    }
    return ImmutableApplicationModel.builder()
        .from(instance)
        .build();
  }

  /**
   * Runs check() on each deserialized object, because deserialization bypasses the builder and
   * with-methods that normally call it.
   */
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
     * Each required attribute owns one bit; initBits starts with all three set (0x7) and each
     * setter clears its own, so zero means everything was supplied.
     */
    private static final long INIT_BIT_ID = 0x1L;
    private static final long INIT_BIT_DETAILS = 0x2L;
    private static final long INIT_BIT_RELEASE = 0x4L;
    private long initBits = 0x7L;

    private String id;
    private ApplicationDetailsModel details;
    private ApplicationReleaseModel release;

    private Builder() {
    }

    public final Builder from(ApplicationModel instance) {
      requireNonNull(instance, "instance");
      id(instance.getId());
      details(instance.getDetails());
      release(instance.getRelease());
      return this;
    }

    public final Builder id(String id) {
      this.id = requireNonNull(id, "id");
      initBits &= ~INIT_BIT_ID;
      return this;
    }

    public final Builder details(ApplicationDetailsModel details) {
      this.details = requireNonNull(details, "details");
      initBits &= ~INIT_BIT_DETAILS;
      return this;
    }

    public final Builder release(ApplicationReleaseModel release) {
      this.release = requireNonNull(release, "release");
      initBits &= ~INIT_BIT_RELEASE;
      return this;
    }

    public ImmutableApplicationModel build() {
      // For example, if only id was set, initBits is 0x6 and the message lists [details, release].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableApplicationModel.validate(new ImmutableApplicationModel(id, details, release));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
      if ((initBits & INIT_BIT_DETAILS) != 0) attributes.add("details");
      if ((initBits & INIT_BIT_RELEASE) != 0) attributes.add("release");
      return "Cannot build ApplicationModel, some of required attributes are not set " + attributes;
    }
  }
}
