/*
 * Gson TypeAdapterFactory for ApplicationModel, built like the details factory. Its nested adapter
 * handles exactly ApplicationModel or ImmutableApplicationModel and writes id, details and
 * release. It hands the nested objects to whichever adapters the same Gson instance returns for
 * ApplicationDetailsModel and ApplicationReleaseModel. When GsonAdaptersApplicationDetailsModel is
 * registered with that Gson, details go through its adapter. Reading fills an
 * ImmutableApplicationModel builder key by key and skips unknown keys.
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

/**
 * ModelTypeAdapter for Gson that handles {@code ApplicationModel} and its subclasses {@code ImmutableApplicationModel},
 * acting as an aggregation of the separate type adapters.
 */
public final class GsonAdaptersApplicationModel
	implements
		TypeAdapterFactory
{

	@Override
	@SuppressWarnings({ "unchecked" })
	@Nullable
	public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> typeToken)
	{
		// ApplicationModel |||
		{
			// Exact raw-type matching; any other type gets null so Gson keeps searching its
			// factories.
			if (ApplicationModelTypeAdapter.adapts(typeToken))
			{
				return (TypeAdapter<T>) new ApplicationModelTypeAdapter(gson);
			}
		}

		// Nothing found, so assume this is a value type necessary for the provided model
		return null;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder("GsonAdaptersApplicationModel(");

		// ApplicationModel
		builder.append(ApplicationModel.class.getSimpleName());
		builder.append(")");

		return builder.toString();
	}

	// ---------------------------------------------

	private static class ApplicationModelTypeAdapter
		extends TypeAdapter<ApplicationModel>
	{
		@SuppressWarnings("unused")
		public final ApplicationDetailsModel		detailsTypeSample		= null;
		@SuppressWarnings("unused")
		public final ApplicationReleaseModel		releaseTypeSample	= null;

		private final TypeAdapter<ApplicationDetailsModel>	detailsTypeAdapter;
		private final TypeAdapter<ApplicationReleaseModel>		releaseTypeAdapter;

		/**
		 * Constructor for type sampling
		 */
		ApplicationModelTypeAdapter(final Gson gson)
		{
			// Both nested adapters are looked up once here and reused for every read and write of
			// this adapter.
			detailsTypeAdapter = gson.getAdapter(ApplicationDetailsModel.class);
			releaseTypeAdapter = gson.getAdapter(ApplicationReleaseModel.class);
		}

		/**
		 * Sampling criteria: exactly matching typeToken. This is more strict than TypeToken.isAssignableFrom but less
		 * strict than Class.isInstance
		 */
		static boolean adapts(final TypeToken<?> typeToken)
		{
			// ApplicationModel
			return ApplicationModel.class == typeToken.getRawType()
					|| ImmutableApplicationModel.class == typeToken.getRawType();
		}

		@Override
		public void write(final JsonWriter out, final ApplicationModel value)
			throws IOException
		{
			// A null model becomes a JSON null rather than an empty object.
			if (value == null)
			{
				out.nullValue();
			}
			else
			{
				writeApplicationModel(out, value);
			}
		}

		@Override
		public ApplicationModel read(final JsonReader in)
			throws IOException
		{
			return readApplicationModel(in);
		}

		// Write

		private void writeApplicationModel(final JsonWriter out, final ApplicationModel value)
			throws IOException
		{
			out.beginObject();

			out.name("id");
			// id is always written, as JSON null when missing.
			out.value(value.getId());

			out.name("details");
			// The nested adapters write the whole sub-object, including any null handling of their
			// own, so this method only supplies the key names.
			detailsTypeAdapter.write(out, value.getDetails());
			
			out.name("release");
			releaseTypeAdapter.write(out, value.getRelease());

			out.endObject();
		}

		// Read

		private ApplicationModel readApplicationModel(final JsonReader in)
			throws IOException
		{
			// A JSON null in place of the object gives a null model; nextNull consumes the token
			// so the reader stays aligned.
			if (in.peek() == JsonToken.NULL)
			{
				in.nextNull();
				return null;
			}

			ImmutableApplicationModel.Builder resultBuilder;

			resultBuilder = ImmutableApplicationModel.builder();

			in.beginObject();
			while (in.hasNext())
			{
				// Each call consumes one key and its entire value.
				eachAttribute(in, resultBuilder);
			}
			in.endObject();

			return resultBuilder.build();
		}

		private void eachAttribute(final JsonReader in, final ImmutableApplicationModel.Builder result)
			throws IOException
		{
			final String attributeName = in.nextName();
			// The first character narrows the candidates before equals. For example, "details"
			// reaches case 'd' and is read, while "description" also reaches 'd', fails the equals
			// and is skipped.
			switch (attributeName.charAt(0))
			{
			case 'd':
			{
				if ("details".equals(attributeName))
				{
					readInDetails(in, result);
					return;
				}
				break;
			}
			case 'i':
			{
				if ("id".equals(attributeName))
				{
					readInId(in, result);
					return;
				}
				break;
			}
			case 'r':
			{
				if ("release".equals(attributeName))
				{
					readInRelease(in, result);
					return;
				}
				break;
			}
			}

			// skipValue discards unknown values whole, nested objects included, so the next
			// hasNext sees the following key.
			in.skipValue();
		}

		private void readInId(final JsonReader in, final ImmutableApplicationModel.Builder result)
			throws IOException
		{
			// nextString throws on a JSON null, so a null id is rejected while reading.
			result.id(in.nextString());
		}
		
		private void readInDetails(final JsonReader in, final ImmutableApplicationModel.Builder result)
			throws IOException
		{
			// The details adapter consumes the nested object entirely, leaving the reader at this
			// object's next key.
			result.details(detailsTypeAdapter.read(in));
		}
		
		private void readInRelease(final JsonReader in, final ImmutableApplicationModel.Builder result)
			throws IOException
		{
			result.release(releaseTypeAdapter.read(in));
		}
	}
}
