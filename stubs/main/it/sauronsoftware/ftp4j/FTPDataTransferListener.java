// Stand-in for ftp4j's FTPDataTransferListener, which no registry serves here: the events of one
// FTP data transfer.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
