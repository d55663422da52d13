/*
 * Builds the Spanish text for expense screens and appends the euro sign to whole amounts. The
 * balance methods read the sign of the amount: positive means others owe, zero means settled and
 * negative means a debt, and they show the absolute value.
 */
package com.torvivex.sophie.homies.helpers;

public class ExpenseHelper {
    private static final String TAG = ExpenseHelper.class.getSimpleName();

    private static final String CURRENCY = "€";

    /**
     * Second-person wording for the current user: -15 gives "Debes 15€", 15 gives "Te deben 15€",
     * and 0 gives "Cuentas saldadas".
     */
    public static String getMyBalanceText(int balance) {
        String balanceText;
        String infoBalance = String.valueOf(Math.abs(balance)) + CURRENCY;
        if (balance > 0) {
            balanceText = "Te deben " + infoBalance;
        } else if (balance == 0) {
            balanceText = "Cuentas saldadas";
        } else {
            balanceText = "Debes " + infoBalance;
        }

        return balanceText;
    }

    /**
     * Same rules in the third person: -15 gives "Debe 15€" and 15 gives "Le deben 15€".
     */
    public static String getBalanceText(int balance) {
        String balanceText;
        String infoBalance = String.valueOf(Math.abs(balance)) + CURRENCY;
        if (balance > 0) {
            balanceText = "Le deben " + infoBalance;
        } else if (balance == 0) {
            balanceText = "Cuentas saldadas";
        } else {
            balanceText = "Debe " + infoBalance;
        }

        return balanceText;
    }

    /**
     * Lower-cases the name with the default locale before comparing it with "yo", so "Yo" and "YO"
     * both count. A null name throws NullPointerException.
     */
    public static Boolean isMe(String name) {
        return name.toLowerCase().equals("yo");
    }

    public static String getHowMuchIPayText(long total) {
        String infoTotal = String.valueOf(total) + CURRENCY;
        return "Tú pagaste " + infoTotal;
    }

    public static String getHowMuchOtherPay(long total, String username) {
        String infoTotal = String.valueOf(total) + CURRENCY;
        return username + " pagó " + infoTotal;
    }

    public static String getEachPartText(long eachPart) {
        String infoEachPart = String.valueOf(eachPart) + CURRENCY;
        return "Cada miembro de la familia debe " + infoEachPart;
    }

    /**
     * Subtracts the payer's own share: a total of 60 with eachPart 20 gives "40€". A share larger
     * than the total gives a negative amount.
     */
    public static String getTotalTheyOweMeText(long total, long eachPart) {
        return String.valueOf(total - eachPart) + CURRENCY;
    }

    public static String getTextWithCurrency(long value) {
        return String.valueOf(value) + CURRENCY;
    }

}
