/*
 * Requests one page of a directory listing from the camera as XML and turns it into a
 * FileBrowserResult. requestDirectory must come first: it stores the directory and page size that
 * parseResponse later uses to tag the nodes and decide whether the listing is finished. The reply
 * is cut at its last '>' before XML parsing, and FileBrowserModel fills the node list and returns
 * the page's entry count.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.model.FileBrowserModel;
import com.mibetro.calverel.model.FileBrowserResult;
import com.mibetro.calverel.model.FileNode;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import callback.ResultCallback;

/**
 * Lists one directory page the way older firmware understands it: the same list command as
 * FileListRequest but without the "backward" flag, which those cameras reject with 799.
 * FileListRequest falls back to this.
 */
public class FileBrowserInteractor extends ApiRequest<FileBrowserResult> {

    /**
     * Kept from requestDirectory for parseResponse, since the reply alone does not carry them.
     */
    private String directory;
    private int count;

    public FileBrowserInteractor(Context context, ResultCallback<FileBrowserResult> listener) {
        super(context, listener);
    }

    public void requestDirectory(int cameraId, String directory, FileNode.Format format, int count, int offset) {
        this.directory = directory;
        this.count = count;
        String ip = ApiUrls.getDeviceIp(context);
        if (ip == null) {
            // Without a device address no URL can be built, so the listener gets error -4 at once
            // and nothing is sent.
            onError(-4, errorText);
            return;
        }
        // Camera id 0 uses action=dir and any other id uses reardir; for example camera 1 with
        // count 20 and offset 40 asks the reardir list for up to 20 entries starting at entry 40.
        String url = "http://" + ip + ApiUrls.FILE_LIST_PATH
                + "?action=" + (cameraId == 0 ? "dir" : "reardir")
                + "&property=" + directory
                + "&format=" + format.name()
                + "&count=" + count
                + "&from=" + offset;
        getService().getWithFlags(url, this, false, false, false);
    }

    @Override
    public FileBrowserResult parseResponse(String response) {
        FileBrowserResult result = new FileBrowserResult();
        // Starts as not finished so that an unparseable reply never ends the paging.
        result.setCompleted(false);
        // Anything after the last '>' is dropped, since trailing bytes after the XML root make the
        // parser fail; no '>' at all means no XML, and the empty unfinished result is returned.
        int end = response.lastIndexOf('>');
        if (end < 0) {
            return result;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(response.substring(0, end + 1).getBytes(Charset.forName("UTF-8"))));
            ArrayList<FileNode> data = new ArrayList<>();
            result.setFileList(data);
            int amount = FileBrowserModel.parseDirectoryModel(doc, directory, data);
            // With count 20, a page of 20 leaves the listing open and a page of 7 marks it
            // complete.
            result.setAmount(amount);
            // A short page is the last one.
            result.setCompleted(amount < count);
        } catch (Exception e) {
            // A parse failure is only logged; the result keeps completed false and whatever list
            // was already set.
            e.printStackTrace();
        }
        return result;
    }
}
