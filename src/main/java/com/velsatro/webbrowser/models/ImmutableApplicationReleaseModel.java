/*
 * Holds one release of an application: a version name, an integer version code, a link URI and an
 * optional size. The nested Builder requires name, code and link and accepts a null size, while
 * the with-methods copy the instance with one field changed; both routes pass new instances
 * through validate, which runs the superclass check(). Because size may be null, equality and
 * hashing go through the null-safe static equals and hashCode helpers for it, while the other
 * fields are compared and hashed directly.
 */
package com.velsatro.webbrowser.models;

import java.io.ObjectStreamException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class ImmutableApplicationReleaseModel extends ApplicationReleaseModel {
  private final String versionName;
  private final int versionCode;
  private final URI link;
  private final Long size;

  private ImmutableApplicationReleaseModel(
      String versionName,
      int versionCode,
      URI link,
      Long size) {
    this.versionName = versionName;
    this.versionCode = versionCode;
    this.link = link;
    this.size = size;
  }

  @Override
  public String getVersionName() {
    return versionName;
  }

  @Override
  public int getVersionCode() {
    return versionCode;
  }

  @Override
  public URI getLink() {
    return link;
  }

  @Override
  public Long getSize() {
    return size;
  }

  public final ImmutableApplicationReleaseModel withVersionName(String value) {
    String newValue = requireNonNull(value, "versionName");
    if (this.versionName.equals(newValue)) return this;
    return validate(new ImmutableApplicationReleaseModel(newValue, this.versionCode, this.link, this.size));
  }

  public final ImmutableApplicationReleaseModel withVersionCode(int value) {
    if (this.versionCode == value) return this;
    return validate(new ImmutableApplicationReleaseModel(this.versionName, value, this.link, this.size));
  }

  public final ImmutableApplicationReleaseModel withLink(URI value) {
    // The identity check comes before the null check, so passing the current link returns this;
    // any other value must be non-null.
    if (this.link == value) return this;
    URI newValue = requireNonNull(value, "link");
    return validate(new ImmutableApplicationReleaseModel(this.versionName, this.versionCode, newValue, this.size));
  }

  public final ImmutableApplicationReleaseModel withSize(Long value) {
    // Uses the null-safe helper because size is optional: null is accepted, and two nulls count as
    // unchanged, returning this.
    if (equals(this.size, value)) return this;
    return validate(new ImmutableApplicationReleaseModel(this.versionName, this.versionCode, this.link, value));
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableApplicationReleaseModel
        && equalTo((ImmutableApplicationReleaseModel) another);
  }

  private boolean equalTo(ImmutableApplicationReleaseModel another) {
    // versionName and link are dereferenced directly, so they must be non-null here, while size
    // goes through the null-safe helper.
    return versionName.equals(another.versionName)
        && versionCode == another.versionCode
        && link.equals(another.link)
        && equals(size, another.size);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + versionName.hashCode();
    h += (h << 5) + versionCode;
    h += (h << 5) + link.hashCode();
    // A null size contributes 0 through the helper, so a release without a size hashes as if the
    // size hash were 0.
    h += (h << 5) + hashCode(size);
    return h;
  }

  @Override
  public String toString() {
    return "ApplicationReleaseModel{"
        + "versionName=" + versionName
        + ", versionCode=" + versionCode
        + ", link=" + link
        + ", size=" + size
        + "}";
  }

  private static ImmutableApplicationReleaseModel validate(ImmutableApplicationReleaseModel instance) {
    instance.check();
    return instance;
  }

  public static ImmutableApplicationReleaseModel copyOf(ApplicationReleaseModel instance) {
    if (instance instanceof ImmutableApplicationReleaseModel) {
      return (ImmutableApplicationReleaseModel) instance;
    }
    return ImmutableApplicationReleaseModel.builder()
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

  /**
   * Returns 0 for null so optional fields can be hashed without a null check at the call site.
   */
  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  private static boolean equals(Object first, Object second) {
    // True when both are the same reference, including both null; otherwise first.equals decides,
    // and it is only reached with a non-null first.
    return first == second || first != null && first.equals(second);
  }

  public static final class Builder {
    private static final long INIT_BIT_VERSION_NAME = 0x1L;
    /**
     * versionCode has its own required bit even though an int field defaults to 0, so build fails
     * unless versionCode() was called, even when the wanted code is 0.
     */
    private static final long INIT_BIT_VERSION_CODE = 0x2L;
    private static final long INIT_BIT_LINK = 0x4L;
    private long initBits = 0x7L;

    private String versionName;
    private int versionCode;
    private URI link;
    private Long size;

    private Builder() {
    }

    public final Builder from(ApplicationReleaseModel instance) {
      requireNonNull(instance, "instance");
      versionName(instance.getVersionName());
      versionCode(instance.getVersionCode());
      link(instance.getLink());
      // size is copied only when present, leaving the builder's size null for a source without
      // one.
      Long sizeValue = instance.getSize();
      if (sizeValue != null) {
        size(sizeValue);
      }
      return this;
    }

    public final Builder versionName(String versionName) {
      this.versionName = requireNonNull(versionName, "versionName");
      initBits &= ~INIT_BIT_VERSION_NAME;
      return this;
    }

    public final Builder versionCode(int versionCode) {
      this.versionCode = versionCode;
      initBits &= ~INIT_BIT_VERSION_CODE;
      return this;
    }

    public final Builder link(URI link) {
      this.link = requireNonNull(link, "link");
      initBits &= ~INIT_BIT_LINK;
      return this;
    }

    public final Builder size(Long size) {
      // No null check and no init bit: size is optional, and calling this with null clears a
      // previously set value.
      this.size = size;
      return this;
    }

    public ImmutableApplicationReleaseModel build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableApplicationReleaseModel.validate(new ImmutableApplicationReleaseModel(versionName, versionCode, link, size));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_VERSION_NAME) != 0) attributes.add("versionName");
      if ((initBits & INIT_BIT_VERSION_CODE) != 0) attributes.add("versionCode");
      if ((initBits & INIT_BIT_LINK) != 0) attributes.add("link");
      return "Cannot build ApplicationReleaseModel, some of required attributes are not set " + attributes;
    }
  }
}
