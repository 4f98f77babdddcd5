/*
 * Builds the 114-surah tables once, when the class loads. The titles are written out by hand, and
 * the static block fills the other two arrays from them: a file-name-safe title taken from each
 * title, and an audio file name taken from each index. All three arrays are sized from
 * surahTitles.length, so index i means surah i + 1 in each of them.
 */
package com.android.smartapps.utility;

import java.util.Locale;

/**
 * The 114 surahs, index = surah number - 1, in three parallel arrays.
 */
public class Constants {

    /** The names shown in the list and the player. */
    public static final String[] surahTitles = {
            "Al-Fatihah", "Al-Baqarah", "Aal-e-Imran", "An-Nisa", "Al-Ma'idah", "Al-An'am",
            "Al-A'raf", "Al-Anfal", "At-Tawbah", "Yunus", "Hud", "Yusuf",
            "Ar-Ra'd", "Ibrahim", "Al-Hijr", "An-Nahl", "Al-Isra", "Al-Kahf",
            "Maryam", "Ta-Ha", "Al-Anbiya", "Al-Hajj", "Al-Mu'minun", "An-Nur",
            "Al-Furqan", "Ash-Shu'ara", "An-Naml", "Al-Qasas", "Al-Ankabut", "Ar-Rum",
            "Luqman", "As-Sajdah", "Al-Ahzab", "Saba", "Fatir", "Ya-Sin",
            "As-Saffat", "Sad", "Az-Zumar", "Ghafir", "Fussilat", "Ash-Shura",
            "Az-Zukhruf", "Ad-Dukhan", "Al-Jathiyah", "Al-Ahqaf", "Muhammad", "Al-Fath",
            "Al-Hujurat", "Qaf", "Adh-Dhariyat", "At-Tur", "An-Najm", "Al-Qamar",
            "Ar-Rahman", "Al-Waqi'ah", "Al-Hadid", "Al-Mujadilah", "Al-Hashr", "Al-Mumtahanah",
            "As-Saff", "Al-Jumu'ah", "Al-Munafiqun", "At-Taghabun", "At-Talaq", "At-Tahrim",
            "Al-Mulk", "Al-Qalam", "Al-Haqqah", "Al-Ma'arij", "Nuh", "Al-Jinn",
            "Al-Muzzammil", "Al-Muddaththir", "Al-Qiyamah", "Al-Insan", "Al-Mursalat", "An-Naba",
            "An-Nazi'at", "Abasa", "At-Takwir", "Al-Infitar", "Al-Mutaffifin", "Al-Inshiqaq",
            "Al-Buruj", "At-Tariq", "Al-A'la", "Al-Ghashiyah", "Al-Fajr", "Al-Balad",
            "Ash-Shams", "Al-Layl", "Ad-Duha", "Ash-Sharh", "At-Tin", "Al-Alaq",
            "Al-Qadr", "Al-Bayyinah", "Az-Zalzalah", "Al-Adiyat", "Al-Qari'ah", "At-Takathur",
            "Al-Asr", "Al-Humazah", "Al-Fil", "Quraysh", "Al-Ma'un", "Al-Kawthar",
            "Al-Kafirun", "An-Nasr", "Al-Masad", "Al-Ikhlas", "Al-Falaq", "An-Nas"};

    /** The titles with only letters, digits and dashes, for the saved file's name. */
    public static final String[] surahSaveTitles = new String[surahTitles.length];

    /** The surah's file on the recitation server, appended to the player's URL. */
    public static final String[] surahLink = new String[surahTitles.length];

    static {
        // The loop runs over surahTitles.length, the same length both arrays were allocated with,
        // so adding or removing a title resizes the other two with it.
        for (int i = 0; i < surahTitles.length; i++) {
            // Deletes every character outside A-Z, a-z, 0-9 and the dash. For example,
            // "Al-Ma'idah" becomes "Al-Maidah", while "Ta-Ha" and "Aal-e-Imran" stay as they are.
            surahSaveTitles[i] = surahTitles[i].replaceAll("[^A-Za-z0-9-]", "");
            // Numbers start from one and are zero-padded to three digits: index 0 gives "001.mp3",
            // index 35 gives "036.mp3" and index 113 gives "114.mp3". Locale.US keeps the digits
            // ASCII whatever the device locale is.
            surahLink[i] = String.format(Locale.US, "%03d.mp3", i + 1);
        }
    }
}
