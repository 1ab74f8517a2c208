/*
 * Base for table contracts: subclasses give the CREATE and DROP SQL, and concat returns a new
 * array holding a's entries followed by b's.
 */
package com.soltador.persistence.contract;

public abstract class CommonContract {
    public abstract String SQL_CREATE();

    public abstract String SQL_DELETE();

    public static String[] concat(String[] a, String[] b) {
        int lengthA = a.length;
        int lengthB = b.length;
        String[] c = new String[(lengthA + lengthB)];

        System.arraycopy(a, 0, c, 0, lengthA);
        System.arraycopy(b, 0, c, lengthA, lengthB);

        return c;
    }
}
