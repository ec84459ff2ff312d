/*
 * Formats one value as a double-quoted, trimmed CSV field followed by a comma. Inner double quotes
 * become single quotes, and null text becomes <blank>.
 */
package cn.dralalio.tujing.beacondetect.ble;

 public class CsvWriterHelper {

	/**
	 * A null Integer or Long becomes the text null, not <blank>, because String.valueOf(Object)
	 * returns "null".
	 */
	public static String addStuff(final Integer text) {
		return addStuff(String.valueOf(text));
	}

	public static String addStuff(final Long text) {
		return addStuff(String.valueOf(text));
	}

	public static String addStuff(final boolean value) {
		return addStuff(String.valueOf(value));
	}

	public static String addStuff(String text) {
		final String QUOTE = "\"";
		final String SEPARATOR = ",";

		if (text == null) {
			text = "<blank>";
		}

		// Change all double quotes into single quotes (prevents breaking out)
		text = text.replace(QUOTE, "'");

		final StringBuilder sb = new StringBuilder();
		sb.append(QUOTE)
				.append(text.trim())
				.append(QUOTE)
				.append(SEPARATOR);

		return sb.toString();
	}
}
