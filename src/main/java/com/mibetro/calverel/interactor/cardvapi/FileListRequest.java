/*
 * Fetches one page of a device directory listing over HTTP and turns the XML reply into a
 * FileBrowserResult. A request helper stores the query in fields and builds the URL in
 * requestList. onResponse then checks the status prefixes, and parseResponse trims and parses the
 * XML, optionally filtering nodes by a time window. The stored fields matter after sending:
 * parseResponse reads the directory and the time range, and the 799 fallback resends the same
 * query through FileBrowserInteractor. Every call overwrites these fields, so one instance holds
 * one query at a time.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;
import callback.ResultCallback;
import com.mibetro.calverel.model.FileBrowserModel;
import com.mibetro.calverel.model.FileBrowserResult;
import com.mibetro.calverel.model.FileNode;
import com.mibetro.calverel.model.MediaSourcesNode;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DateUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FileListRequest extends ApiRequest<FileBrowserResult> {

    /**
     * Default page length used by the request helpers; parseResponse also compares the returned
     * amount with it to decide whether the listing is complete.
     */
    public final static int PAGE_SIZE = 30;
    private int cameraId;
    private Date startTime;
    private Date endTime;
    private String directory;
    private FileNode.Format format;
    private int count;
    private int offset;
    /**
     * Read only when a reply starts with "799\n", where it selects the fallback path instead of
     * normal parsing.
     */
    private boolean backward = false;
    /**
     * Set by each parseResponse call; onResponse reads it right after parsing to choose between an
     * error and delivering the result.
     */
    private boolean parseFailed = false;

    public FileListRequest(Context context, ResultCallback<FileBrowserResult> listener) {
        super(context, listener);
    }

    public FileListRequest(Context context, boolean backward, ResultCallback<FileBrowserResult> listener) {
        super(context, listener);
        this.backward = backward;
    }

    /**
     * Saves every argument in fields before building the URL, because parsing and the fallback
     * later reuse them.
     */
    public void requestList(int cameraId, String directory, FileNode.Format format, int count, int offset) {
        this.cameraId = cameraId;
        this.directory = directory;
        this.format = format;
        this.count = count;
        this.offset = offset;
        String ip = ApiUrls.getDeviceIp(context);
        String fullPath = "";
        // Without a device IP the path stays empty and is still passed to the service.
        if(ip != null) {

            Map<String, String> params = new HashMap<String, String>();
            // Camera 0 lists through the "dir" action; any other id uses "reardir".
            params.put("action", cameraId == 0 ? "dir" : "reardir");
            params.put("property", directory);
            params.put("format", format.name());
            params.put("count", Integer.toString(count));
            params.put("from", Integer.toString(offset));
            params.put("backward", Integer.toString(1));

            StringBuilder sb = new StringBuilder();
            // HashMap iteration order is unspecified, so the order of query pairs can vary; the
            // first pair gets "?" and the rest "&". Values are appended as they are, without URL
            // encoding.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() <= 0) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append(entry.getKey() + "=" + entry.getValue());
            }

            fullPath = "http://" + ip + ApiUrls.FILE_LIST_PATH + sb.toString();
        }

        getService().getWithFlags(fullPath, this, false, false, false);
    }

    public void requestDirectory(String directory, FileNode.Format format, int offset) {
        // Always camera 0 and a full page of PAGE_SIZE entries.
        this.requestList(0, directory, format, PAGE_SIZE, offset);
    }

    public void requestFirstPage(MediaSourcesNode sourceNode, FileNode.Format format, int offset) {
        this.requestList(sourceNode.mCameraId, sourceNode.mDirectory, format, PAGE_SIZE, offset);
    }

    public void requestPage(MediaSourcesNode sourceNode, FileNode.Format format, int count, int offset) {
        this.requestList(sourceNode.mCameraId, sourceNode.mDirectory, format, count, offset);
    }

    /**
     * The window is stored before requesting so parseResponse can filter by it; nothing clears it,
     * so it stays in force for later requests on this instance.
     */
    public void requestByTimeRange(MediaSourcesNode sourceNode, FileNode.Format format, int offset, Date startTime, Date endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.requestList(sourceNode.mCameraId, sourceNode.mDirectory, format, PAGE_SIZE, offset);
    }

    private boolean hasTimeRange() {
        // Filtering applies only when both ends of the window are set.
        return this.endTime != null && this.startTime != null;
    }

    @Override
    public void onResponse(String json) {
        // When isInvalid reports true, the reply is dropped with no callback at all.
        if (isInvalid()) return;
        LogUtils.d(json);
        // Prefixes are checked in this order: 701 maps to error -3, 799 triggers the fallback only
        // when backward is set, any other non-null body is parsed, and a null reply maps to -4.
        if(json != null && json.startsWith("701\n")) {
            onError(-3, errorText);
        } else if(json != null && json.startsWith("799\n") && backward){
            requestFallback();
        } else if(json != null ) {
            FileBrowserResult result = parseResponse(json);
            // A result object is still built on failure, but the listener gets error -4 instead of
            // it.
            if(parseFailed) {
                onError(-4, errorText);
            } else if(listener != null) {
                listener.onResponse(result);
            }
        } else {
            onError(-4, errorText);
        }
    }

    /**
     * Repeats the saved query through FileBrowserInteractor, passing its result to this request's
     * listener and its errors to this request's onError, so the caller sees one outcome.
     */
    private void requestFallback() {
        FileBrowserInteractor interactor = new FileBrowserInteractor(context, new ResultCallback<FileBrowserResult>(){
            @Override
            public void onResponse(FileBrowserResult result) {
                if(listener != null) {
                    listener.onResponse(result);
                }
            }

            @Override
            public void onError(int errCode, String errText) {
                FileListRequest.this.onError(errCode,errText);
            }
        });
        interactor.requestDirectory(cameraId, directory, format, count, offset);
    }

    @Override
    public FileBrowserResult parseResponse(String response) {
        // Cuts off any text after the last '>' so trailing bytes after the XML root do not break
        // parsing. With no '>' at all, lastIndexOf gives -1, the substring is empty, parsing fails
        // and parseFailed becomes true.
        String xmlFullChars = response.substring(0, response.lastIndexOf(">")+1);
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder;
        Document doc = null;
        try {
            InputStream stream = new ByteArrayInputStream(xmlFullChars.getBytes(Charset.forName("UTF-8")));
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(stream);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any of the caught exceptions leaves doc null, and that is the only failure signal
        // onResponse receives.
        parseFailed = doc == null;
        FileBrowserResult result = new FileBrowserResult();
        // Stays false if the document cannot be parsed or the model throws ModelException.
        result.setCompleted(false);
        if(doc != null) {
            ArrayList<FileNode> data = new ArrayList<FileNode>();
            result.setFileList(data);
            try {
                // amount is the count the model returns before the time filter, so it can exceed
                // the size of the filtered list.
                int amount = FileBrowserModel.parseDirectoryModel(doc, directory, data);
                if(hasTimeRange()) {
                    filterByTime(result, data);
                }
                result.setAmount(amount);
                // A full page means more entries may follow: amount 30 gives false, amount 12
                // gives true.
                result.setCompleted(amount == PAGE_SIZE ? false : true);
            } catch (FileBrowserModel.ModelException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Replaces the result's list with the nodes whose timestamp falls in the half-open window
     * [startTime, endTime). Example: a window from 10:00:00 to 11:00:00 keeps a file dated
     * 10:59:59 and drops one dated 11:00:00.
     */
    private int filterByTime(FileBrowserResult result, List<FileNode> origin) {
        List<FileNode> data = new ArrayList<>();
        for(FileNode node : origin) {
            // The date comes from the node name through CalveRelUtils.parseDeviceSerial, read with
            // the pattern yyyyMMdd-HHmmss.
            Date date = DateUtils.parseDate(CalveRelUtils.parseDeviceSerial(node.mName), "yyyyMMdd-HHmmss");

            if(date.getTime() >= startTime.getTime() && date.getTime() < endTime.getTime()) {
                data.add(node);
            }
        }
        result.setFileList(data);
        return data.size();
    }
}
