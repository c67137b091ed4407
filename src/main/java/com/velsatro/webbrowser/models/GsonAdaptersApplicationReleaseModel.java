/*
 * Converts between JSON objects and release models: a Gson factory hands out an adapter for both
 * the abstract model type and its immutable implementation. Writing emits the keys version_name,
 * version_code, link and size. Reading walks the object's keys one at a time, routes each known
 * key into a builder and builds the instance once the object closes. The link and size values go
 * through adapters fetched from the same Gson instance when the adapter is made, so any custom URI
 * or Long handling registered there applies here too.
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
import java.net.URI;

@SuppressWarnings({"unchecked","SimplifiableIfStatement","UnnecessaryBoxing"})
public final class GsonAdaptersApplicationReleaseModel
    implements TypeAdapterFactory {
  // Returning null tells Gson this factory does not handle the type, so Gson moves on to its other
  // factories; a new adapter is built for each matching request.
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    return (TypeAdapter<T>)
        (ApplicationReleaseModelTypeAdapter.adapts(type)
            ? new ApplicationReleaseModelTypeAdapter(gson)
            : null);
  }

  @Override
  public String toString() {
    return "GsonAdaptersApplicationReleaseModel(ApplicationReleaseModel)";
  }

  private static class ApplicationReleaseModelTypeAdapter
      extends TypeAdapter<ApplicationReleaseModel> {
    @SuppressWarnings("unused")
    public final URI linkTypeSample = null;

    @SuppressWarnings("unused")
    public final Long sizeTypeSample = null;

    private final TypeAdapter<URI>
        linkTypeAdapter;

    private final TypeAdapter<Long>
        sizeTypeAdapter;

    /**
     * Nested adapters are looked up once here and reused for every read and write by this adapter.
     */
    ApplicationReleaseModelTypeAdapter(Gson gson) {
      this.linkTypeAdapter =
          gson.getAdapter(URI.class);

      this.sizeTypeAdapter =
          gson.getAdapter(Long.class);

    }

    /**
     * Matches only on the raw class, so subclasses other than the immutable implementation are not
     * handled by this factory.
     */
    static boolean adapts(TypeToken<?> type) {
      return
            ApplicationReleaseModel.class == type.getRawType()
            || ImmutableApplicationReleaseModel.class == type.getRawType();
    }

    @Override
    public void write(JsonWriter out, ApplicationReleaseModel value)
        throws IOException {
      // A null model becomes a JSON null instead of an empty object.
      if (value == null) {
        out.nullValue();
      }
      else {
        writeApplicationReleaseModel(out, value);
      }
    }

    @Override
    public ApplicationReleaseModel read(JsonReader in)
        throws IOException {
          // Null handling happens inside the helper: a JSON null token yields a null model.
          return readApplicationReleaseModel(in);
    }

    private void writeApplicationReleaseModel(JsonWriter out, ApplicationReleaseModel instance)
        throws IOException {

      out.beginObject();

      out.name("version_name");
      out.value(instance.getVersionName());

      out.name("version_code");
      out.value(instance.getVersionCode());

      out.name("link");
      linkTypeAdapter.write(out, instance.getLink());

      // Size is optional: when it is null the key is left out entirely, unless the writer was set
      // to serialize nulls, in which case "size": null is written.
      Long size = instance.getSize();
      if (size != null) {
        out.name("size");
        sizeTypeAdapter.write(out, size);
      } else
      if (out.getSerializeNulls()) {
        out.name("size");
        out.nullValue();
      }

      out.endObject();
    }

    private ApplicationReleaseModel readApplicationReleaseModel(JsonReader in)
        throws IOException {
      // Consumes the null token so the reader stays positioned correctly for the caller.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      ImmutableApplicationReleaseModel.Builder builder =
          ImmutableApplicationReleaseModel.builder();

      // Keys may come in any order; each call consumes one name and its value.
      in.beginObject();
      while (in.hasNext()) {
        eachAttribute(in, builder);
      }
      in.endObject();

      return builder.build();
    }

    private void eachAttribute(JsonReader in, ImmutableApplicationReleaseModel.Builder builder)
        throws IOException {
      String attributeName = in.nextName();

      // Switching on the first character narrows which string comparisons run; for example "size"
      // reaches only the 's' branch.
      switch (attributeName.charAt(0)) {
      case 'l':
        if ("link".equals(attributeName)) {
          readInLink(in, builder);
          return;
        }
        break;
      case 's':
        if ("size".equals(attributeName)) {
          readInSize(in, builder);
          return;
        }
        break;
      case 'v':
        if ("version_name".equals(attributeName)) {
          readInVersionName(in, builder);
          return;
        } else
        if ("version_code".equals(attributeName)) {
          readInVersionCode(in, builder);
          return;
        }
        break;
      default:
        break;
      }

      // Unknown keys, and known first letters with unmatched names such as "sha", have their whole
      // value skipped, including nested objects or arrays.
      in.skipValue();
    }

        private void readInVersionName(JsonReader in, ImmutableApplicationReleaseModel.Builder builder)
            throws IOException {
          String versionNameValue = in.nextString();

      builder.versionName(versionNameValue);
        }
        private void readInVersionCode(JsonReader in, ImmutableApplicationReleaseModel.Builder builder)
            throws IOException {
          // A value that cannot be read as an int makes JsonReader throw NumberFormatException.
          int versionCodeValue = in.nextInt();

      builder.versionCode(versionCodeValue);
        }

    private void readInLink(JsonReader in, ImmutableApplicationReleaseModel.Builder builder)
        throws IOException {

          URI linkValue = linkTypeAdapter.read(in);

      builder.link(linkValue);
    }
    private void readInSize(JsonReader in, ImmutableApplicationReleaseModel.Builder builder)
        throws IOException {
      // A JSON null for size leaves the builder's size unset instead of passing null to it.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
      } else {

          Long sizeValue = sizeTypeAdapter.read(in);

      builder.size(sizeValue);
      }
    }
  }
}
