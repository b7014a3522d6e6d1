// Stand-in for the creditcardentry library (com.devmarvel:CreditCardEntry), which is not served.
package com.devmarvel.creditcardentry.internal;

import com.devmarvel.creditcardentry.library.CardType;

import java.util.Calendar;

public class CreditCardUtil {

    public static String cleanNumber(String number) {
        return number.replaceAll("\\D", "");
    }

    /**
     * Brand from the leading digits (IIN ranges); INVALID when none matches.
     */
    public static CardType findCardType(String number) {
        String n = cleanNumber(number);
        int two = n.length() >= 2 ? Integer.parseInt(n.substring(0, 2)) : -1;
        int four = n.length() >= 4 ? Integer.parseInt(n.substring(0, 4)) : -1;
        if (n.startsWith("4")) {
            return CardType.VISA;
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return CardType.MASTERCARD;
        } else if (two == 34 || two == 37) {
            return CardType.AMEX;
        } else if (four >= 3528 && four <= 3589) {
            return CardType.JCB;
        } else if (two == 36 || two == 38 || two == 39 || (four >= 3000 && four <= 3059)) {
            return CardType.DINERS;
        } else if (n.startsWith("6011") || n.startsWith("65") || two == 64) {
            return CardType.DISCOVER;
        }
        return CardType.INVALID;
    }

    public static boolean isValidNumber(String number) {
        String n = cleanNumber(number);
        CardType type = findCardType(n);
        return type != CardType.INVALID && n.length() == type.maxLength && passesLuhn(n);
    }

    public static boolean passesLuhn(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            twice = !twice;
        }
        return number.length() > 0 && sum % 10 == 0;
    }

    /**
     * Groups the digits as printed on the card: 4-6-5 for AMEX and DINERS (4-6-4), 4-4-4-4 else.
     */
    public static String formatNumber(String number, CardType type) {
        String n = cleanNumber(number);
        if (n.length() > type.maxLength) n = n.substring(0, type.maxLength);
        int[] breaks = (type == CardType.AMEX || type == CardType.DINERS) ? new int[]{4, 10} : new int[]{4, 8, 12};
        StringBuilder sb = new StringBuilder(n);
        for (int i = breaks.length - 1; i >= 0; i--) {
            if (n.length() > breaks[i]) sb.insert(breaks[i], ' ');
        }
        return sb.toString();
    }

    /**
     * Digits as MM/YY; the slash is added once a third digit follows the month.
     */
    public static String formatExpDate(String text) {
        String n = cleanNumber(text);
        if (n.length() > 4) n = n.substring(0, 4);
        return n.length() > 2 ? n.substring(0, 2) + "/" + n.substring(2) : n;
    }

    /**
     * True for a complete MM/YY whose month is 1-12 and not before the current month.
     */
    public static boolean isValidExpDate(String text) {
        String n = cleanNumber(text);
        if (n.length() != 4) return false;
        int month = Integer.parseInt(n.substring(0, 2));
        int year = 2000 + Integer.parseInt(n.substring(2));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return month >= 1 && month <= 12 && (year > thisYear || (year == thisYear && month >= thisMonth));
    }
}
