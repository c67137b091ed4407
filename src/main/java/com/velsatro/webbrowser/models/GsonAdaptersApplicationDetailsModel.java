/*
 * Gson TypeAdapterFactory that converts ApplicationDetailsModel to and from JSON. create returns
 * the nested adapter only when the requested raw type is exactly ApplicationDetailsModel or
 * ImmutableApplicationDetailsModel, and returns null otherwise so Gson tries other factories.
 * Reading streams each key of the object into an ImmutableApplicationDetailsModel builder and
 * skips unknown keys. Writing emits title, icon_link and summary, and writes description only when
 * it is set or the writer serializes nulls. The icon link goes through Gson's own URI adapter in
 * both directions.
 */
package com.velsatro.webbrowser.models;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.URI;

/**
 * ModelTypeAdapter for Gson that handles {@code ApplicationDetailsModel} and its subclasses {@code
 * ImmutableApplicationDetailsModel}, acting as an aggregation of the separate type adapters.
 */
public final class GsonAdaptersApplicationDetailsModel
	implements
		TypeAdapterFactory
{

	@Override
	@SuppressWarnings({ "unchecked" })
	@Nullable
	public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> typeToken)
	{
		// ApplicationDetailsModel |||
		{
			// Exact raw-type matching means another subclass of ApplicationDetailsModel gets no
			// adapter from this factory.
			if (ApplicationDetailsModelTypeAdapter.adapts(typeToken))
			{
				return (TypeAdapter<T>) new ApplicationDetailsModelTypeAdapter(gson);
			}
		}

		// Nothing found, so assume this is a value type necessary for the provided model
		return null;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder("GsonAdaptersApplicationDetailsModel(");

		// ApplicationDetailsModel
		builder.append(ApplicationDetailsModel.class.getSimpleName());
		builder.append(")");

		return builder.toString();
	}

	// ---------------------------------------------

	private static class ApplicationDetailsModelTypeAdapter
		extends TypeAdapter<ApplicationDetailsModel>
	{
		@SuppressWarnings("unused")
		public final URI							iconLinkTypeSample			= null;

		private final TypeAdapter<URI>				iconLinkTypeAdapter;

		/**
		 * Constructor for type sampling
		 */
		ApplicationDetailsModelTypeAdapter(final Gson gson)
		{
			// Resolved once when the adapter is built and reused for every icon_link read and
			// write.
			iconLinkTypeAdapter = gson.getAdapter(URI.class);
		}

		/**
		 * Sampling criteria: exactly matching typeToken. This is more strict than TypeToken.isAssignableFrom but less
		 * strict than Class.isInstance
		 */
		static boolean adapts(final TypeToken<?> typeToken)
		{
			// ApplicationDetailsModel
			return ApplicationDetailsModel.class == typeToken.getRawType()
					|| ImmutableApplicationDetailsModel.class == typeToken.getRawType();
		}

		@Override
		public void write(final JsonWriter out, final ApplicationDetailsModel value)
			throws IOException
		{
			// A null model becomes a JSON null, not an empty object.
			if (value == null)
			{
				out.nullValue();
			}
			else
			{
				writeApplicationDetailsModel(out, value);
			}
		}

		@Override
		public ApplicationDetailsModel read(final JsonReader in)
			throws IOException
		{
			return readApplicationDetailsModel(in);
		}

		// Write

		private void writeApplicationDetailsModel(final JsonWriter out, final ApplicationDetailsModel value)
			throws IOException
		{
			out.beginObject();

			out.name("title");
			// title and summary are written even when null; JsonWriter.value with a null String
			// writes a JSON null.
			out.value(value.getTitle());
			
			out.name("icon_link");
			iconLinkTypeAdapter.write(out, value.getIconLink());

			out.name("summary");
			out.value(value.getSummary());

			// description is optional: a null value omits the key, unless the writer serializes
			// nulls, in which case an explicit "description": null is written.
			final String description = value.getDescription();
			if (description != null)
			{
				out.name("description");
				out.value(description);
			}
			else if (out.getSerializeNulls())
			{
				out.name("description");
				out.nullValue();
			}

			out.endObject();
		}

		// Read

		private ApplicationDetailsModel readApplicationDetailsModel(final JsonReader in)
			throws IOException
		{
			// A JSON null in place of the object gives a null model; nextNull consumes the token
			// so the reader stays in step with the enclosing document.
			if (in.peek() == JsonToken.NULL)
			{
				in.nextNull();
				return null;
			}

			ImmutableApplicationDetailsModel.Builder resultBuilder;

			resultBuilder = ImmutableApplicationDetailsModel.builder();

			in.beginObject();
			while (in.hasNext())
			{
				// Each call consumes exactly one name and its value, so the loop ends when the
				// object has no keys left.
				eachAttribute(in, resultBuilder);
			}
			in.endObject();

			return resultBuilder.build();
		}

		private void eachAttribute(final JsonReader in, final ImmutableApplicationDetailsModel.Builder result)
			throws IOException
		{
			final String attributeName = in.nextName();
			// The first character narrows the candidates before the full equals check. For
			// example, "summary" reaches case 's' and matches, while "size" also reaches 's',
			// fails the equals, breaks out and is skipped below.
			switch (attributeName.charAt(0))
			{

			case 'd':
			{
				if ("description".equals(attributeName))
				{
					readInDescription(in, result);
					return;
				}
				break;
			}
			case 'i':
			{
				if ("icon_link".equals(attributeName))
				{
					readInIconLink(in, result);
					return;
				}
				break;
			}
			 case 's':
		      {
		        if ("summary".equals(attributeName))
		        {
		          readInSummary(in, result);
		          return;
		        }
		        break;
		      }
			
		      case 't':
		      {
		        if ("title".equals(attributeName))
		        {
		          readInTitle(in, result);
		          return;
		        }
		        break;
		      }
			}

			// Reached by unknown keys and by known first letters with other names; skipValue
			// discards the whole value, including nested arrays or objects, leaving the reader at
			// the next key.
			in.skipValue();
		}

		private void readInTitle(final JsonReader in, final ImmutableApplicationDetailsModel.Builder result)
			throws IOException
		{
			// nextString throws on a JSON null, so unlike description a null title is rejected
			// here.
			result.title(in.nextString());
		}
		
		private void readInIconLink(final JsonReader in, final ImmutableApplicationDetailsModel.Builder result)
			throws IOException
		{
			result.iconLink(iconLinkTypeAdapter.read(in));
		}

		private void readInSummary(final JsonReader in, final ImmutableApplicationDetailsModel.Builder result)
			throws IOException
		{
			result.summary(in.nextString());
		}

		private void readInDescription(final JsonReader in, final ImmutableApplicationDetailsModel.Builder result)
			throws IOException
		{
			// An explicit null description is consumed and left unset on the builder, the same
			// outcome as an absent key.
			if (in.peek() == JsonToken.NULL)
			{
				in.nextNull();
			}
			else
			{
				result.description(in.nextString());
			}
		}
	}
}
