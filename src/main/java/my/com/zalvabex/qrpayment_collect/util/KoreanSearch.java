/*
 * Finds the search text as a contiguous run in the item. A Hangul consonant in the search matches
 * any Hangul syllable that begins with it; every other character must match exactly. After a
 * failed partial match, matchesInitials restarts one position past where that match began.
 * toInitial uses the Unicode syllable layout to find a syllable's initial.
 */
package my.com.zalvabex.qrpayment_collect.util;

public class KoreanSearch {
	/**
	 * toInitial indexes this table with (c - 0xac00) / 588, which runs from 0 to 18 across the
	 * syllable range, so the table must keep exactly these 19 entries in this order.
	 */
	private static final char[] consonants = {
		0x3131, 0x3132, 0x3134, 0x3137, 0x3138,
		0x3139, 0x3141, 0x3142, 0x3143, 0x3145,
		0x3146, 0x3147, 0x3148, 0x3149, 0x314a,
		0x314b, 0x314c, 0x314d, 0x314e, };

	public static boolean matchesInitials(String item, String search) {
		if (item == null || search == null) {
			return false;
		}

		if (search.length() > item.length()) {
			return false;
		}

		int itemIndex = 0;
		int searchIndex = 0;
		// Example: item "aab" and search "ab". The first 'a' matches; the second 'a' fails against
		// 'b', so itemIndex goes back to 1, and "ab" then matches there, giving true. An empty
		// search skips the loop and returns true.
		while (itemIndex < item.length() && searchIndex < search.length()) {
			if (isHangulSyllable(item.charAt(itemIndex)) && isConsonant(search.charAt(searchIndex))) {
				if (search.charAt(searchIndex) == toInitial(item.charAt(itemIndex))) {
					itemIndex++;
					searchIndex++;
				} else if (searchIndex > 0) {
					// a partial match ends here: look again from the character after its start
					itemIndex = itemIndex - searchIndex + 1;
					searchIndex = 0;
				} else {
					itemIndex++;
				}
			} else if (search.charAt(searchIndex) == item.charAt(itemIndex)) {
				itemIndex++;
				searchIndex++;
			} else if (searchIndex > 0) {
				itemIndex = itemIndex - searchIndex + 1;
				searchIndex = 0;
			} else {
				itemIndex++;
			}
		}

		return searchIndex == search.length();
	}

	private static boolean isConsonant(char c) {
		for (char consonant : consonants) {
			if (c == consonant) {
				return true;
			}
		}

		return false;
	}

	private static char toInitial(char c) {
		if (!isHangulSyllable(c)) {
			return c;
		}

		// Each initial covers a block of 588 syllables, which is 21 vowels times 28 finals in
		// Unicode's Hangul layout.
		int index = (c - 0xac00) / 588;

		return consonants[index];
	}

	private static boolean isHangulSyllable(char c) {
		return c >= 0xac00 && c <= 0xd7a3;
	}
}
