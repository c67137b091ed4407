package com.velsatro.webbrowser.models;

import java.io.ObjectStreamException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Immutable implementation of {@link ApplicationDetailsModel}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableApplicationDetailsModel.builder()}.
 */
public final class ImmutableApplicationDetailsModel extends ApplicationDetailsModel {
  /**
   * title, iconLink and summary are never null; description may be null.
   */
  private final String title;
  private final URI iconLink;
  private final String summary;
  private final String description;

  private ImmutableApplicationDetailsModel(String title, URI iconLink, String summary, String description) {
    this.title = title;
    this.iconLink = iconLink;
    this.summary = summary;
    this.description = description;
  }

  /**
   * @return The value of the {@code title} attribute
   */
  @Override
  public String getTitle() {
    return title;
  }

  /**
   * @return The value of the {@code iconLink} attribute
   */
  @Override
  public URI getIconLink() {
    return iconLink;
  }

  /**
   * @return The value of the {@code summary} attribute
   */
  @Override
  public String getSummary() {
    return summary;
  }

  /**
   * @return The value of the {@code description} attribute
   */
  @Override
  public String getDescription() {
    return description;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ApplicationDetailsModel#getTitle() title} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for title
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableApplicationDetailsModel withTitle(String value) {
    // The null check comes before equals, so withTitle(null) throws instead of returning this.
    String newValue = requireNonNull(value, "title");
    if (this.title.equals(newValue)) return this;
    return validate(new ImmutableApplicationDetailsModel(newValue, this.iconLink, this.summary, this.description));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ApplicationDetailsModel#getIconLink() iconLink} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for iconLink
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableApplicationDetailsModel withIconLink(URI value) {
    // Identity check runs first, so passing the same URI returns this, while an equal but distinct
    // URI builds a copy.
    if (this.iconLink == value) return this;
    URI newValue = requireNonNull(value, "iconLink");
    return validate(new ImmutableApplicationDetailsModel(this.title, newValue, this.summary, this.description));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ApplicationDetailsModel#getSummary() summary} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for summary
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableApplicationDetailsModel withSummary(String value) {
    String newValue = requireNonNull(value, "summary");
    if (this.summary.equals(newValue)) return this;
    return validate(new ImmutableApplicationDetailsModel(this.title, this.iconLink, newValue, this.description));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ApplicationDetailsModel#getDescription() description} attribute.
   * An equality check is used on attribute value to prevent copying of the same value by returning {@code this}.
   * @param value A new value for description (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableApplicationDetailsModel withDescription(String value) {
    // Null-safe comparison, since description may be null on either side.
    if (equals(this.description, value)) return this;
    return validate(new ImmutableApplicationDetailsModel(this.title, this.iconLink, this.summary, value));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableApplicationDetailsModel} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableApplicationDetailsModel
        && equalTo((ImmutableApplicationDetailsModel) another);
  }

  /**
   * Plain equals on the three required fields relies on their never being null.
   */
  private boolean equalTo(ImmutableApplicationDetailsModel another) {
    return title.equals(another.title)
        && iconLink.equals(another.iconLink)
        && summary.equals(another.summary)
        && equals(description, another.description);
  }

  /**
   * Computes a hash code from attributes: {@code title}, {@code iconLink}, {@code summary}, {@code description}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // djb2-style hash: each step is h*33 + field hash, starting at 5381; int overflow wraps and is
    // expected.
    int h = 5381;
    h += (h << 5) + title.hashCode();
    h += (h << 5) + iconLink.hashCode();
    h += (h << 5) + summary.hashCode();
    h += (h << 5) + hashCode(description);
    return h;
  }

  /**
   * Prints the immutable value {@code ApplicationDetailsModel} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ApplicationDetailsModel{"
        + "title=" + title
        + ", iconLink=" + iconLink
        + ", summary=" + summary
        + ", description=" + description
        + "}";
  }

  /**
   * Runs the model's own check on the instance before handing it out.
   */
  private static ImmutableApplicationDetailsModel validate(ImmutableApplicationDetailsModel instance) {
    // Every path that makes an instance, including builders, with-methods and deserialization,
    // goes through check().
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link ApplicationDetailsModel} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ApplicationDetailsModel instance
   */
  public static ImmutableApplicationDetailsModel copyOf(ApplicationDetailsModel instance) {
    // Immutable instances are shared, not copied; any other subclass is rebuilt through the
    // builder, which throws if a required getter returns null.
    if (instance instanceof ImmutableApplicationDetailsModel) {
      return (ImmutableApplicationDetailsModel) instance;
    }
    return ImmutableApplicationDetailsModel.builder()
        .from(instance)
        .build();
  }

  /**
   * Validates a deserialized instance.
   */
  private Object readResolve() throws ObjectStreamException {
    // Java deserialization skips the constructor, so check() is run here to apply the same rules
    // to restored objects.
    return validate(this);
  }

  /**
   * Creates a builder for {@link ImmutableApplicationDetailsModel ImmutableApplicationDetailsModel}.
   * <pre>
   * ImmutableApplicationDetailsModel.builder()
   *    .title(String) // required {@link ApplicationDetailsModel#getTitle() title}
   *    .iconLink(java.net.URI) // required {@link ApplicationDetailsModel#getIconLink() iconLink}
   *    .summary(String) // required {@link ApplicationDetailsModel#getSummary() summary}
   *    .description(String | null) // nullable {@link ApplicationDetailsModel#getDescription() description}
   *    .build();
   * </pre>
   * @return A new ImmutableApplicationDetailsModel builder
   */
  public static ImmutableApplicationDetailsModel.Builder builder() {
    return new ImmutableApplicationDetailsModel.Builder();
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) throw new NullPointerException(message);
    return object;
  }

  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  private static boolean equals(Object first, Object second) {
    return first == second || first != null && first.equals(second);
  }

  /**
   * Builds instances of type {@link ImmutableApplicationDetailsModel ImmutableApplicationDetailsModel}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * One bit per required attribute; the three bits together make the initial 0x7.
     */
    private static final long INIT_BIT_TITLE = 0x1L;
    private static final long INIT_BIT_ICON_LINK = 0x2L;
    private static final long INIT_BIT_SUMMARY = 0x4L;
    /**
     * A bit is cleared when its setter is called; build() needs all cleared, e.g. only title set
     * leaves 0x6 and fails.
     */
    private long initBits = 0x7L;

    private String title;
    private URI iconLink;
    private String summary;
    private String description;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ApplicationDetailsModel} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(ApplicationDetailsModel instance) {
      requireNonNull(instance, "instance");
      title(instance.getTitle());
      iconLink(instance.getIconLink());
      summary(instance.getSummary());
      // A null description is not copied, so an earlier value set on this builder survives.
      String descriptionValue = instance.getDescription();
      if (descriptionValue != null) {
        description(descriptionValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link ApplicationDetailsModel#getTitle() title} attribute.
     * @param title The value for title 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder title(String title) {
      this.title = requireNonNull(title, "title");
      initBits &= ~INIT_BIT_TITLE;
      return this;
    }

    /**
     * Initializes the value for the {@link ApplicationDetailsModel#getIconLink() iconLink} attribute.
     * @param iconLink The value for iconLink 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder iconLink(URI iconLink) {
      this.iconLink = requireNonNull(iconLink, "iconLink");
      initBits &= ~INIT_BIT_ICON_LINK;
      return this;
    }

    /**
     * Initializes the value for the {@link ApplicationDetailsModel#getSummary() summary} attribute.
     * @param summary The value for summary 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder summary(String summary) {
      this.summary = requireNonNull(summary, "summary");
      initBits &= ~INIT_BIT_SUMMARY;
      return this;
    }

    /**
     * Initializes the value for the {@link ApplicationDetailsModel#getDescription() description} attribute.
     * @param description The value for description (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder description(String description) {
      // No bit is cleared; description is optional and may stay null.
      this.description = description;
      return this;
    }

    /**
     * Builds a new {@link ImmutableApplicationDetailsModel ImmutableApplicationDetailsModel}.
     * @return An immutable instance of ApplicationDetailsModel
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableApplicationDetailsModel build() {
      // Lists every missing required attribute instead of failing on the first.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableApplicationDetailsModel.validate(
          new ImmutableApplicationDetailsModel(
              title, iconLink, summary, description));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_TITLE) != 0) attributes.add("title");
      if ((initBits & INIT_BIT_ICON_LINK) != 0) attributes.add("iconLink");
      if ((initBits & INIT_BIT_SUMMARY) != 0) attributes.add("summary");
      return "Cannot build ApplicationDetailsModel, some of required attributes are not set " + attributes;
    }
  }
}
