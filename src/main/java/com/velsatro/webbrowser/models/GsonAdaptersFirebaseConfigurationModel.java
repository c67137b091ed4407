/*
 * Converts between JSON objects and the top-level configuration model, which holds a list of
 * application entries and an optional application update. A Gson factory serves both the abstract
 * model and its immutable implementation. Element and update values are handled by adapters taken
 * from the same Gson instance, so nested JSON shapes are defined there. Writing drops empty or
 * missing fields unless the writer serializes nulls. Reading is lenient for the list: it takes
 * either a JSON array or one bare element and fills a builder before building.
 */
package com.velsatro.webbrowser.models;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked","SimplifiableIfStatement","UnnecessaryBoxing"})
public final class GsonAdaptersFirebaseConfigurationModel
    implements TypeAdapterFactory {
  // Gson treats a null return as "not handled here" and asks its next factory.
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    return (TypeAdapter<T>)
        (FirebaseConfigurationModelTypeAdapter.adapts(type)
            ? new FirebaseConfigurationModelTypeAdapter(gson)
            : null);
  }

  @Override
  public String toString() {
    return "GsonAdaptersFirebaseConfigurationModel(FirebaseConfigurationModel)";
  }

  private static class FirebaseConfigurationModelTypeAdapter
      extends TypeAdapter<FirebaseConfigurationModel> {
    @SuppressWarnings("unused")
    public final ApplicationModel applicationsTypeSample = null;

    @SuppressWarnings("unused")
    public final ApplicationUpdateModel applicationUpdateTypeSample = null;

    private final TypeAdapter<ApplicationModel>
        applicationsTypeAdapter;

    private final TypeAdapter<ApplicationUpdateModel>
        applicationUpdateTypeAdapter;

    /**
     * The element and update adapters are resolved once and then shared by every read and write.
     */
    FirebaseConfigurationModelTypeAdapter(Gson gson) {
      this.applicationsTypeAdapter =
          gson.getAdapter(ApplicationModel.class);

      this.applicationUpdateTypeAdapter =
          gson.getAdapter(ApplicationUpdateModel.class);

    }

    /**
     * Only the exact abstract class or the immutable class match; other subclasses fall through to
     * other factories.
     */
    static boolean adapts(TypeToken<?> type) {
      return
            FirebaseConfigurationModel.class == type.getRawType()
            || ImmutableFirebaseConfigurationModel.class == type.getRawType();
    }

    @Override
    public void write(JsonWriter out, FirebaseConfigurationModel value)
        throws IOException {
      // A null model is written as JSON null.
      if (value == null) {
        out.nullValue();
      }
      else {
        writeFirebaseConfigurationModel(out, value);
      }
    }

    @Override
    public FirebaseConfigurationModel read(JsonReader in)
        throws IOException {
          return readFirebaseConfigurationModel(in);
    }

    private void writeFirebaseConfigurationModel(JsonWriter out, FirebaseConfigurationModel instance)
        throws IOException {

      out.beginObject();

      {
        // Three cases: a non-empty list is written as an array, while an empty or null list is
        // omitted by default.
        List<ApplicationModel> applications = instance.getApplications();
        if (applications != null && !applications.isEmpty()) {
          out.name("applications");

          out.beginArray();
          for (ApplicationModel item : applications) {
            applicationsTypeAdapter.write(out, item);
          }
          out.endArray();
        } else
        if (out.getSerializeNulls()) {
          out.name("applications");
           if (applications == null) {
             out.nullValue();
           } else {
             out.beginArray();
             out.endArray();
           }
        }
      }

      // The update is optional: it is omitted when null, or written as null when the writer
      // serializes nulls.
      ApplicationUpdateModel applicationUpdate = instance.getApplicationUpdate();
      if (applicationUpdate != null) {
        out.name("application_update");
        applicationUpdateTypeAdapter.write(out, applicationUpdate);
      } else
      if (out.getSerializeNulls()) {
        out.name("application_update");
        out.nullValue();
      }

      out.endObject();
    }

    private FirebaseConfigurationModel readFirebaseConfigurationModel(JsonReader in)
        throws IOException {
      // A JSON null in place of the whole object yields a null model.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      ImmutableFirebaseConfigurationModel.Builder builder =
          ImmutableFirebaseConfigurationModel.builder();

      // Keys are processed one per loop turn in whatever order they appear.
      in.beginObject();
      while (in.hasNext()) {
        eachAttribute(in, builder);
      }
      in.endObject();

      return builder.build();
    }

    private void eachAttribute(JsonReader in, ImmutableFirebaseConfigurationModel.Builder builder)
        throws IOException {
      String attributeName = in.nextName();

      // Both known keys start with 'a', so one branch compares against each full name.
      switch (attributeName.charAt(0)) {
      case 'a':
        if ("applications".equals(attributeName)) {
          readInApplications(in, builder);
          return;
        } else
        if ("application_update".equals(attributeName)) {
          readInApplicationUpdate(in, builder);
          return;
        }
        break;
      default:
        break;
      }

      // Keys outside the two known names have their whole value skipped.
      in.skipValue();
    }

    private void readInApplications(JsonReader in, ImmutableFirebaseConfigurationModel.Builder builder)
        throws IOException {
      // A null list value leaves the builder's applications untouched.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
      } else {
        // Accepts either an array or a single element
        boolean auto = true;
        // For example, [a, b] adds two entries; [] adds none and leaves auto true.
        if (in.peek() == JsonToken.BEGIN_ARRAY) {
          in.beginArray();
          while (in.hasNext()) {
            builder.addApplications(applicationsTypeAdapter.read(in));
            auto = false;
          }
          in.endArray();
        } else
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
        } else {
          // A bare object such as "applications": {...} is read as a one-element list.
          builder.addApplications(applicationsTypeAdapter.read(in));
          auto = false;
        }
        // Reached with auto still true only for an empty array; adding an empty list still calls
        // the builder's list setter even though no element was added.
        if (auto) {
          builder.addAllApplications(Collections.<ApplicationModel>emptyList());
        }
      }
    }
    private void readInApplicationUpdate(JsonReader in, ImmutableFirebaseConfigurationModel.Builder builder)
        throws IOException {
      // A null update is consumed and not set on the builder, so the builder keeps its default.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
      } else {

          ApplicationUpdateModel applicationUpdateValue = applicationUpdateTypeAdapter.read(in);

      builder.applicationUpdate(applicationUpdateValue);
      }
    }
  }
}
