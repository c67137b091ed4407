/*
 * Holds a list of application models and an application-update model, either of which may be null.
 * A stored list is unmodifiable and free of null elements: the with-methods copy input through
 * createSafeList, which rejects nulls, and the Builder rejects null elements as they are added;
 * both then shape the list with createUnmodifiableList, which chooses an empty, singleton or
 * wrapped list by size. The Builder keeps a mutable list that stays null until something is added,
 * and build copies it so later builder calls cannot reach the built instance. Equality and hashing
 * are null-safe for both fields.
 */
package com.velsatro.webbrowser.models;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ImmutableFirebaseConfigurationModel extends FirebaseConfigurationModel {
  private final List<ApplicationModel> applications;
  private final ApplicationUpdateModel applicationUpdate;

  private ImmutableFirebaseConfigurationModel(
      List<ApplicationModel> applications,
      ApplicationUpdateModel applicationUpdate) {
    this.applications = applications;
    this.applicationUpdate = applicationUpdate;
  }

  @Override
  public List<ApplicationModel> getApplications() {
    return applications;
  }

  @Override
  public ApplicationUpdateModel getApplicationUpdate() {
    return applicationUpdate;
  }

  public final ImmutableFirebaseConfigurationModel withApplications(ApplicationModel... elements) {
    // A null array stores a null list rather than an empty one; this overload has no identity
    // shortcut, so each call builds a new validated instance.
    if (elements == null) return validate(new ImmutableFirebaseConfigurationModel(null, this.applicationUpdate));
    List<ApplicationModel> newValue = elements == null ? null : createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return validate(new ImmutableFirebaseConfigurationModel(newValue, this.applicationUpdate));
  }

  public final ImmutableFirebaseConfigurationModel withApplications(Iterable<? extends ApplicationModel> elements) {
    // Passing the very list this instance holds returns this; any other iterable, even an equal
    // one, is copied.
    if (this.applications == elements) return this;
    // createSafeList always returns a fresh list or the shared empty list, so
    // createUnmodifiableList can wrap it without cloning; a null element throws
    // NullPointerException with the message element.
    List<ApplicationModel> newValue = elements == null ? null : createUnmodifiableList(false, createSafeList(elements, true, false));
    return validate(new ImmutableFirebaseConfigurationModel(newValue, this.applicationUpdate));
  }

  public final ImmutableFirebaseConfigurationModel withApplicationUpdate(ApplicationUpdateModel value) {
    // No null check: null clears the update, and only the same reference returns this.
    if (this.applicationUpdate == value) return this;
    return validate(new ImmutableFirebaseConfigurationModel(this.applications, value));
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFirebaseConfigurationModel
        && equalTo((ImmutableFirebaseConfigurationModel) another);
  }

  private boolean equalTo(ImmutableFirebaseConfigurationModel another) {
    // Both fields go through the null-safe helper because either may be null.
    return equals(applications, another.applications)
        && equals(applicationUpdate, another.applicationUpdate);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    // A null field contributes 0; with both null the result is 5381 * 33 = 177573, then 177573 *
    // 33 = 5859909.
    h += (h << 5) + hashCode(applications);
    h += (h << 5) + hashCode(applicationUpdate);
    return h;
  }

  @Override
  public String toString() {
    return "FirebaseConfigurationModel{"
        + "applications=" + applications
        + ", applicationUpdate=" + applicationUpdate
        + "}";
  }

  private static ImmutableFirebaseConfigurationModel validate(ImmutableFirebaseConfigurationModel instance) {
    instance.check();
    return instance;
  }

  public static ImmutableFirebaseConfigurationModel copyOf(FirebaseConfigurationModel instance) {
    if (instance instanceof ImmutableFirebaseConfigurationModel) {
      return (ImmutableFirebaseConfigurationModel) instance;
    }
    return ImmutableFirebaseConfigurationModel.builder()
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

  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  private static boolean equals(Object first, Object second) {
    return first == second || first != null && first.equals(second);
  }

  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    // An empty Collection short-circuits to the shared empty list without iterating; other empty
    // iterables fall through and yield an empty ArrayList.
    if (iterable instanceof Collection && ((Collection<?>) iterable).size() == 0) {
      return Collections.emptyList();
    }
    ArrayList<T> list = new ArrayList<>();
    for (T element : iterable) {
      // Skipping is tested before the null check, so with both flags set a null element is dropped
      // rather than rejected.
      if (skipNulls && element == null) continue;
      if (checkNulls) {
        requireNonNull(element, "element");
      }
      list.add(element);
    }
    return list;
  }

  private static <T> List<T> createUnmodifiableList(boolean clone, List<T> list) {
    // For example, zero elements give the shared empty list, one gives a singleton, and three give
    // an unmodifiable view over a list trimmed to capacity 3, or over a copy when clone is true.
    switch (list.size()) {
      case 0:
        return Collections.emptyList();
      case 1:
        return Collections.singletonList(list.get(0));
      default:
        // Cloning matters when the caller keeps the source list, since the unmodifiable wrapper is
        // only a view and would show later changes.
        if (clone) {
          return Collections.unmodifiableList(new ArrayList<>(list));
        }
        if (list instanceof ArrayList) {
          ((ArrayList<?>) list).trimToSize();
        }
        return Collections.unmodifiableList(list);
    }
  }

  public static final class Builder {
    /**
     * Stays null until an element is added, so build can tell no applications from an empty list
     * and store null.
     */
    private List<ApplicationModel> applications = null;
    private ApplicationUpdateModel applicationUpdate;

    private Builder() {
    }

    /**
     * Appends the source's applications to any already added instead of replacing them, and skips
     * a null list or update, leaving the builder's values as they were.
     */
    public final Builder from(FirebaseConfigurationModel instance) {
      requireNonNull(instance, "instance");
      List<ApplicationModel> applicationsValue = instance.getApplications();
      if (applicationsValue != null) {
        addAllApplications(applicationsValue);
      }
      ApplicationUpdateModel applicationUpdateValue = instance.getApplicationUpdate();
      if (applicationUpdateValue != null) {
        applicationUpdate(applicationUpdateValue);
      }
      return this;
    }

    public final Builder addApplications(ApplicationModel element) {
      if (this.applications == null) {
        this.applications = new ArrayList<ApplicationModel>();
      }
      this.applications.add(requireNonNull(element, "applications element"));
      return this;
    }

    public final Builder addApplications(ApplicationModel... elements) {
      if (this.applications == null) {
        this.applications = new ArrayList<ApplicationModel>();
      }
      for (ApplicationModel element : elements) {
        this.applications.add(requireNonNull(element, "applications element"));
      }
      return this;
    }

    public final Builder applications(Iterable<? extends ApplicationModel> elements) {
      if (elements == null) {
        // null resets the list so build stores null; any other iterable replaces the current
        // contents.
        this.applications = null;
        return this;
      }
      this.applications = new ArrayList<ApplicationModel>();
      return addAllApplications(elements);
    }

    public final Builder addAllApplications(Iterable<? extends ApplicationModel> elements) {
      // Rejects a null iterable with the message applications element, unlike applications(),
      // which treats null as a reset.
      requireNonNull(elements, "applications element");
      if (this.applications == null) {
        this.applications = new ArrayList<ApplicationModel>();
      }
      for (ApplicationModel element : elements) {
        this.applications.add(requireNonNull(element, "applications element"));
      }
      return this;
    }

    public final Builder applicationUpdate(ApplicationUpdateModel applicationUpdate) {
      this.applicationUpdate = applicationUpdate;
      return this;
    }

    public ImmutableFirebaseConfigurationModel build() {
      // clone is true because the builder keeps its list and may add more after build.
      return ImmutableFirebaseConfigurationModel.validate(new ImmutableFirebaseConfigurationModel(
        applications == null ? null : createUnmodifiableList(true, applications), 
        applicationUpdate));
    }
  }
}
