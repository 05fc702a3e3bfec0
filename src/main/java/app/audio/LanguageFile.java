/*
 * Describes one language file, read either from a file path or from an asset under lang/. Both
 * constructors parse the content as UTF-8 JSON and take a locale string from one field. Two more
 * fields must be present, then they look for an available Locale whose toString matches. Only on a
 * match are locale and path set. The status records the source: 1 for a path, 2 for an asset, 3
 * for the built-in language or any read or parse failure.
 */
package app.audio;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

// Localization file
public final class LanguageFile {
	private Locale locale;
	/**
	 * Stays 0 when an asset name lacks the expected suffix, since neither branch assigns it.
	 */
	private int status;
	/**
	 * Null when no locale matched or the file was skipped; getCode returns it unchanged.
	 */
	private String path;
	
	public String getPath() {
		return path;
	}
	
	public int getStatus() {
		return status;
	}
	
	public Locale getLocale() {
		return locale;
	}
	
	// The file's path or asset name; "" stands for the built-in language
	public String getCode() {
		return path;
	}

	static Locale localeOf(LanguageFile file) {
		return file.locale;
	}

	static String pathOf(LanguageFile file) {
		return file.path;
	}

	static int statusOf(LanguageFile file) {
		return file.status;
	}
	
	// Create from a file path
	public LanguageFile(String filename) {
		// The empty name selects the built-in language, with status 3 and no locale.
		if (filename.equals("")) {
			status = 3;
			path = "";
		}
		else
		{
			Locale[] locales = Locale.getAvailableLocales();
			int i;
			status = 1;
			File unpackedFile = new File(filename);
			// A missing, unreadable or non-.json file is skipped, leaving status 1 with a null
			// locale and path.
			if (unpackedFile.exists() && unpackedFile.canRead() && unpackedFile.getPath().endsWith(".json"))
				try
				{
					RandomAccessFile in = new RandomAccessFile(unpackedFile, "r");
					// The whole file is read into memory, with its length cast to int for the
					// buffer size.
					byte[] file = new byte[(int) in.length()];
					in.readFully(file);
					in.close();
					JSONObject object = new JSONObject(new String(file, "UTF-8"));
					String localeString = object.getString(StringDecoder.decode(new byte[]{}));
					// These values are discarded; getString throws JSONException when a field is
					// missing, which sets status 3.
					object.getString(StringDecoder.decode(new byte[]{}));
					object.getString(StringDecoder.decode(new byte[]{}));
					i = 0;
					// The first matching locale wins; with none, locale and path stay null while
					// status remains 1.
					while (i < locales.length) {
						if (localeString.equals(locales[i].toString()))
						{
							locale = locales[i];
							path = unpackedFile.getPath();
							break;
						}
						else {
							i++;
						}
					}
				}
				catch (UnsupportedEncodingException ex)
				{
					status = 3;
					ex.printStackTrace();
				}
				catch (IOException ex)
				{
					status = 3;
					ex.printStackTrace();
				}
				catch (JSONException ex)
				{
					status = 3;
					ex.printStackTrace();
				}
		}
	}
	
	//Create from APK assets
	public LanguageFile(AssetManager amanager, String assetName) {
		Locale[] locales = Locale.getAvailableLocales();
		// Only names ending with the decoded suffix are read; others leave status 0.
		if (assetName.endsWith(StringDecoder.decode(new byte[]{}))) {
			try {
				status = 2;
				InputStream in = amanager.open("lang/" + assetName);
				// The buffer is sized from available() and filled by a single read call.
				byte[] file = new byte[in.available()];
				in.read(file);
				in.close();
				JSONObject object = new JSONObject(new String(file, "UTF-8"));
				String localeString = object.getString(StringDecoder.decode(new byte[]{}));
				object.getString(StringDecoder.decode(new byte[]{}));
				object.getString(StringDecoder.decode(new byte[]{}));
				for (int i = 0; i < locales.length; i++) {
					if (localeString.equals(locales[i].toString())) {
						locale = locales[i];
						path = assetName;
						break;
					}
				}
			} catch (UnsupportedEncodingException ex) {
				status = 3;
				ex.printStackTrace();
			} catch (IOException ex) {
				status = 3;
				ex.printStackTrace();
			} catch (JSONException ex) {
				status = 3;
				ex.printStackTrace();
			}
		}
	}
}
