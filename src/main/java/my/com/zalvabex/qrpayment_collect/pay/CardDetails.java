/*
 * Holds one card's number, holder name, CVV and expiry for a payment. setExpiry stores the expiry
 * text and also fills the numeric month and year, which start at 0 and keep their earlier values
 * when the text has no "/".
 */
package my.com.zalvabex.qrpayment_collect.pay;

public class CardDetails {

    String cardNumber ;

    String cardName ;

    String cvv ;

    String expiry ;

    int month = 0;

    int year = 0;

    public CardDetails() {
        this.cvv = "";
        this.month = 0;
        this.year = 0;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;

        // For example "07/25" sets month 7 and year 25. A part that is not an integer makes
        // parseInt throw NumberFormatException, and by then expiry is already stored.
        String[] parts = expiry.split("/");
        if( parts!=null && parts.length >1 ) {
            this.setMonth(Integer.parseInt(parts[0]));
            this.setYear(Integer.parseInt(parts[1]));
        }
    }
}
