/*
 * Picks random names from a fixed list of first names using one shared Random. That Random is
 * created unseeded on first use unless seed(long) has already set a reproducible one. fullName
 * builds a "First X." form from two independent picks.
 */
package com.dorrevo.bikerace.util;

import java.util.Random;

public class RandomNames {

    private static String[] FIRST_NAMES = {"Lorena", "Haiden", "Ana", "June", "Sam", "Taniyah", "Ella", "Ruth", "Garrett", "Nigel", "Kai", "Alvin", "Gabriella", "Braeden", "Kamron", "Genesis", "Myah", "Katie", "Rosa", "Owen", "Kyler", "Dalton", "Caden", "Mara", "Taylor", "Reese", "Azaria", "Macy", "Oliver", "Ariel", "Iris", "Saul", "Erin", "Seth", "Ryan", "Adrian", "Madeline", "Kadyn", "Jamison", "Nathaly", "Adolfo", "Sherlyn", "Breanna", "Charlotte", "Nathanael", "Carmen", "Lainey", "Marie", "Carlie", "Jazlene", "Jazmine", "Coby", "Shaniya", "Zoie", "Mohammed", "Haven", "Serenity", "Elaine", "Lyric", "Damaris", "Maddison", "Reese", "Aedan", "Kash", "Aydan", "Jayla", "Kenyon", "Donovan", "Yasmin", "Tyrell", "Liana", "Andre", "Jerome", "Valentina", "Aaron", "Malaki", "Luciana", "Wade", "Litzy", "Cheyanne", "Gilberto", "Sammy", "Jacey", "Milo", "Curtis", "Gerardo", "Angelina", "Kolby", "Aliana", "Rylee", "Jorge", "Mattie", "Ann", "Hana", "Zariah", "Joey", "Adyson", "Riley", "Allan", "Cristal"};
    private static String[] LAST_NAMES = {"Mccarty", "Pratt", "Li", "Dorsey", "Noble", "Webb", "Jordan", "Gordon", "Hamilton", "Greer", "Zavala", "Bush", "Eaton", "Miles", "Mcbride", "May", "Flowers", "Blevins", "Contreras", "Beltran", "Mcgee", "Adkins", "Vincent", "Jensen", "Burns", "Logan", "Oconnell", "Christian", "Richardson", "York", "Jimenez", "Larsen", "Pitts", "Vaughan", "Wolf", "Newman", "Gibbs", "Rice", "Jacobson", "Estes", "Murphy", "Avery", "Weber", "Robertson", "Gallagher", "Simpson", "Short", "Murillo", "Ramsey", "Velez", "Rich", "Cortez", "Chase", "Cummings", "Hodges", "Bright", "Parker", "Oneal", "Baird", "Buchanan", "Cain", "Paul", "Davis", "Yoder", "Shields", "Cordova", "Bender", "Cisneros", "House", "Walter", "Rivera", "Donovan", "Bowers", "Church", "Kane", "Cooley", "Hughes", "Carr", "Schroeder", "Copeland", "Esparza", "Tucker", "Mitchell", "Sullivan", "Pacheco", "Chandler", "Carpenter", "Hahn", "Frank", "Kline", "French", "Livingston", "Thomas", "Hendricks", "Estrada", "Sloan", "Boone", "Rowland", "Graves", "Lee"};

    /**
     * Null until seeded; firstName creates it on demand.
     */
    private static Random random = null;

    public static void seed() {
        random = new Random();
    }

    /**
     * The same seed reproduces the same sequence of names.
     */
    public static void seed(long seed) {
        random = new Random(seed);
    }

    public static String firstName() {
        if (random == null) {
            seed();
        }

        // The bound of nextInt is exclusive, so the index covers every element of the array.
        int index = random.nextInt(FIRST_NAMES.length);
        return FIRST_NAMES[index];
    }

    public static String fullName() {
        // Makes two separate draws, so the initial comes from a second random first name; for
        // example, "Sam" then "Ella" gives "Sam E.".
        return  firstName() + " " + firstName().charAt(0) + ".";
    }
}
