/*
 * Holds card and bank-binding values (card name and number, token, action type, bank name and
 * country, bind-card error text) set through setters. There are no getters, and the
 * package-private fields start null, so only code in this package can read them.
 */
package my.com.cytania.ipayunitedsdk.pay.support;

public class PaymentParams {

    String ccName;
    String ccNo;
    String tokenId;
    String actionType;
    String bankName;
    String bankCountry;
    String bindCardErrDesc;

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankCountry(String bankCountry) {
        this.bankCountry = bankCountry;
    }

    public void setBindCardErrDesc(String bindCardErrDesc) {
        this.bindCardErrDesc = bindCardErrDesc;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setCcName(String ccName) {
        this.ccName = ccName;
    }

    public void setCcNo(String ccNo) {
        this.ccNo = ccNo;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
