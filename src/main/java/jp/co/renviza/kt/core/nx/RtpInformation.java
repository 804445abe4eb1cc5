/*
 * Holds one terminal's RTP port and session number, starting from defaults in Constants.
 * Registration overwrites the port, and the RTP handlers read both.
 */
package jp.co.renviza.kt.core.nx;

class RtpInformation {
    private int rtpPort = Constants.RTP_PORT.toInt();

    private int rtpSessionNo = Constants.RTP_SESSION_NO.toInt();

    public int getRtpPort() {
        return rtpPort;
    }

    public int getRtpSessionNo() {
        return rtpSessionNo;
    }

    public void setRtpPort(int rtpPort) {
        this.rtpPort = rtpPort;
    }

    public void setRtpSessionNo(int rtpSessionNo) {
        this.rtpSessionNo = rtpSessionNo;
    }
}
