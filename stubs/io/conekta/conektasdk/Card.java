// Stand-in for the Conekta SDK (billing, not reachable here): the card data to tokenize.
package io.conekta.conektasdk;

public class Card {
    final String sNom, sNum, sCvc, sMes, sAnio;

    public Card(String name, String number, String cvc, String expMonth, String expYear) {
        sNom = name == null ? "" : name.trim();
        sNum = number == null ? "" : number.replaceAll("[\\s-]", "");
        sCvc = cvc == null ? "" : cvc.trim();
        sMes = expMonth == null ? "" : expMonth.trim();
        sAnio = expYear == null ? "" : expYear.trim();
    }
}
