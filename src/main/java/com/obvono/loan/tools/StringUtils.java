/*
 * Independent helpers for checking trade passwords and for showing bank cards and names with parts
 * hidden.
 */
package com.obvono.loan.tools;

import android.text.TextUtils;

public class StringUtils {

    /**
     * A trade password is 6 digits, neither all the same nor a run up or down (123456, 654321).
     */
    public static boolean isValidPassword(String password) {
        if (password == null || !password.matches("\\d{6}")) {
            return false;
        }
        boolean same = true, up = true, down = true;
        // Each step is the difference between neighbouring digits, and a flag survives only if
        // every step fits it. For 112233 the steps are 0,1,0,1,0, so all three flags fail and the
        // password is accepted. For 111111 only same survives, so it is rejected.
        for (int i = 1; i < password.length(); i++) {
            int step = password.charAt(i) - password.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        return !same && !up && !down;
    }

    /**
     * "招商银行(尾号3445)" from the (masked) card number and the bank name.
     */
    public static String formatCardLabel(String cardNo, String bankName) {
        String name = bankName == null ? "" : bankName;
        if (TextUtils.isEmpty(cardNo)) {
            return name;
        }
        // A card number of four characters or fewer is shown whole. With an empty card number,
        // only the bank name comes back.
        String tail = cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
        return name + "(尾号" + tail + ")";
    }

    /**
     * Masks every character but the last: "张伟" gives "*伟".
     */
    public static String maskAllButLast(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Adds length minus one asterisks, so a single character is returned as it is.
        for (int i = 0; i < text.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(text.charAt(text.length() - 1)).toString();
    }
}
