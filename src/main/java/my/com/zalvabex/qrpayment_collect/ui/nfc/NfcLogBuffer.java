/*
 * Lets the EMV card parser talk to a contactless card through the IProvider interface while
 * keeping a text record of the exchange. setIsoDep must first be given a connected tag. After
 * that, every transceive appends a send line and a resp line to one StringBuilder, and getLog
 * hands out that live builder rather than a snapshot.
 */
package my.com.zalvabex.qrpayment_collect.ui.nfc;

import android.nfc.tech.IsoDep;

import com.github.devnied.emvnfccard.exception.CommunicationException;
import com.github.devnied.emvnfccard.parser.IProvider;

import java.io.IOException;

import fr.devnied.bitlib.BytesUtils;

/**
 * The EMV reader's link to the card. Each command goes over the card's IsoDep connection, and
 * every command and response is written to the log as hex.
 */
public class NfcLogBuffer implements IProvider {

    /**
     * Never reset in this class, so entries from earlier cards stay until a caller clears the
     * builder returned by getLog.
     */
    private final StringBuilder log = new StringBuilder();

    private IsoDep isoDep;

    /**
     * Must be given a connected IsoDep before the reader sends its first command.
     */
    public void setIsoDep(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    public StringBuilder getLog() {
        return log;
    }

    @Override
    public byte[] transceive(byte[] command) throws CommunicationException {
        log.append("send: ").append(BytesUtils.bytesToString(command)).append('\n');

        byte[] response;
        try {
            response = isoDep.transceive(command);
        } catch (IOException e) {
            // Only the message is carried over into the parser's exception type. The send line is
            // already logged, but no resp line is written for the failed command.
            throw new CommunicationException(e.getMessage());
        }

        log.append("resp: ").append(BytesUtils.bytesToString(response)).append('\n');
        return response;
    }

    /**
     * The card's answer to select: historical bytes for type A cards, the hi-layer response for
     * type B cards.
     */
    @Override
    public byte[] getAt() {
        byte[] at = isoDep.getHistoricalBytes();

        // Only null triggers the fallback. An empty array of historical bytes is returned as it
        // is.
        if (at == null) {
            at = isoDep.getHiLayerResponse();
        }

        return at;
    }
}
