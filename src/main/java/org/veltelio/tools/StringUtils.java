package org.veltelio.tools;

public class StringUtils {

	/**
	 * Replie un message aux espaces en lignes d'au plus n caractères, jointes par "\r\n". Un mot
	 * plus long que n reste entier sur sa ligne.
	 */
	public static String replie(String message, int n) {
		StringBuffer buf = new StringBuffer();
		String ligne = "";
		String[] mots = message.split(" ");
		for (int i = 0; i < mots.length; i++) {
			if (ligne.length() > 0 && ligne.length() + 1 + mots[i].length() > n) {
				buf.append(ligne + "\r\n");
				ligne = "";
			}
			ligne += (ligne.length() > 0 ? " " : "") + mots[i];
		}
		buf.append(ligne);
		return buf.toString();
	}
}
