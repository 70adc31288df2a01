package org.veltelio.tools;

import java.text.SimpleDateFormat;

/**
 * Radicaux horodatés des noms de fichiers de log : sans caractère interdit et triables comme
 * texte.
 */
public class FileName {

	private static final String FORMAT = "yyyy-MM-dd_HH'h'mm'm'ss's'SSS";
	private static final long SEMAINE = 7 * 86400000L;

	public static String getRad() {
		return new SimpleDateFormat(FORMAT).format(System.currentTimeMillis());
	}

	/**
	 * Le radical d'il y a une semaine.
	 */
	public static String getWRad() {
		return new SimpleDateFormat(FORMAT).format(System.currentTimeMillis() - SEMAINE);
	}
}
