/*
 * Converts between JSON objects and update models through a Gson factory that serves both the
 * abstract model type and its immutable implementation. Each object carries an id string, a type
 * value and a nested release object. The type and release adapters are resolved from the same Gson
 * instance when the adapter is created, so their JSON form is decided by whatever Gson returns for
 * those classes. Reading fills a builder key by key and builds once the object ends.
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

@SuppressWarnings({"unchecked","SimplifiableIfStatement","UnnecessaryBoxing"})
public final class GsonAdaptersApplicationUpdateModel
    implements TypeAdapterFactory {
  // A null result lets Gson fall through to other factories for types this adapter does not cover.
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    return (TypeAdapter<T>)
        (ApplicationUpdateModelTypeAdapter.adapts(type)
            ? new ApplicationUpdateModelTypeAdapter(gson)
            : null);
  }

  @Override
  public String toString() {
    return "GsonAdaptersApplicationUpdateModel(ApplicationUpdateModel)";
  }

  private static class ApplicationUpdateModelTypeAdapter
      extends TypeAdapter<ApplicationUpdateModel> {
    @SuppressWarnings("unused")
    public final ApplicationUpdateType typeTypeSample = null;

    @SuppressWarnings("unused")
    public final ApplicationReleaseModel releaseTypeSample = null;

    private final TypeAdapter<ApplicationUpdateType>
        typeTypeAdapter;

    private final TypeAdapter<ApplicationReleaseModel>
        releaseTypeAdapter;

    /**
     * Fetching the release adapter from Gson means a registered release factory, if present,
     * handles the nested object.
     */
    ApplicationUpdateModelTypeAdapter(Gson gson) {
      this.typeTypeAdapter =
          gson.getAdapter(ApplicationUpdateType.class);

      this.releaseTypeAdapter =
          gson.getAdapter(ApplicationReleaseModel.class);

    }

    /**
     * Compares raw classes only, so generic parameters play no part in matching.
     */
    static boolean adapts(TypeToken<?> type) {
      return
            ApplicationUpdateModel.class == type.getRawType()
            || ImmutableApplicationUpdateModel.class == type.getRawType();
    }

    @Override
    public void write(JsonWriter out, ApplicationUpdateModel value)
        throws IOException {
      // Writes a bare JSON null for a null model rather than calling the object writer.
      if (value == null) {
        out.nullValue();
      }
      else {
        writeApplicationUpdateModel(out, value);
      }
    }

    @Override
    public ApplicationUpdateModel read(JsonReader in)
        throws IOException {
          return readApplicationUpdateModel(in);
    }

    /**
     * All three keys are always written, even when a getter returns null; what a null type or
     * release becomes is left to the delegated adapters.
     */
    private void writeApplicationUpdateModel(JsonWriter out, ApplicationUpdateModel instance)
        throws IOException {

      out.beginObject();

      out.name("id");
      out.value(instance.getId());

      out.name("type");
      typeTypeAdapter.write(out, instance.getType());

      out.name("release");
      releaseTypeAdapter.write(out, instance.getRelease());

      out.endObject();
    }

    private ApplicationUpdateModel readApplicationUpdateModel(JsonReader in)
        throws IOException {
      // A null token is consumed and returned as a null model.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      ImmutableApplicationUpdateModel.Builder builder =
          ImmutableApplicationUpdateModel.builder();

      // Each loop turn consumes exactly one name and its value, so key order does not matter.
      in.beginObject();
      while (in.hasNext()) {
        eachAttribute(in, builder);
      }
      in.endObject();

      return builder.build();
    }

    private void eachAttribute(JsonReader in, ImmutableApplicationUpdateModel.Builder builder)
        throws IOException {
      String attributeName = in.nextName();

      // The first letter picks the branch; a full string match is still required before a value is
      // read.
      switch (attributeName.charAt(0)) {
      case 'i':
        if ("id".equals(attributeName)) {
          readInId(in, builder);
          return;
        }
        break;
      case 'r':
        if ("release".equals(attributeName)) {
          readInRelease(in, builder);
          return;
        }
        break;
      case 't':
        if ("type".equals(attributeName)) {
          readInType(in, builder);
          return;
        }
        break;
      default:
        break;
      }

      // Any unrecognised key has its complete value skipped so parsing can continue with the next
      // key.
      in.skipValue();
    }

        private void readInId(JsonReader in, ImmutableApplicationUpdateModel.Builder builder)
            throws IOException {
          // nextString also accepts a JSON number, returning its text form.
          String idValue = in.nextString();

      builder.id(idValue);
        }

    private void readInType(JsonReader in, ImmutableApplicationUpdateModel.Builder builder)
        throws IOException {

          // Unlike id, no null check is done here; a JSON null is passed to the type adapter to
          // handle.
          ApplicationUpdateType typeValue = typeTypeAdapter.read(in);

      builder.type(typeValue);
    }
    private void readInRelease(JsonReader in, ImmutableApplicationUpdateModel.Builder builder)
        throws IOException {

          // The nested object is parsed entirely by the release adapter, which consumes the whole
          // value including its closing brace.
          ApplicationReleaseModel releaseValue = releaseTypeAdapter.read(in);

      builder.release(releaseValue);
    }
  }
}
