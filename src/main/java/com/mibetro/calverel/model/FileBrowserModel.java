package com.mibetro.calverel.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.List;

/**
 * Reads the XML file list an mstar camera returns for a directory: one &lt;file&gt; element per
 * file with child elements named like the FileNode fields (name, format, size, attr, time, type,
 * width, height, fps, duration, videoencode, lapsecale, rear).
 */
public class FileBrowserModel {

    /** The list is not a file list (no root element). */
    public static class ModelException extends Exception {
        public ModelException(String message) {
            super(message);
        }
    }

    private FileBrowserModel() {
    }

    /**
     * Appends the files of doc to out and returns how many were read. directory is the listed
     * directory; names without a path are placed under it.
     */
    public static int parseDirectoryModel(Document doc, String directory, List<FileNode> out) throws ModelException {
        Element root = doc.getDocumentElement();
        if (root == null) {
            throw new ModelException("empty file list");
        }
        NodeList files = root.getElementsByTagName("file");
        int count = 0;
        for (int i = 0; i < files.getLength(); i++) {
            Node item = files.item(i);
            if (!(item instanceof Element)) {
                continue;
            }
            FileNode node = new FileNode();
            NodeList fields = item.getChildNodes();
            for (int j = 0; j < fields.getLength(); j++) {
                Node field = fields.item(j);
                if (field.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String text = field.getTextContent() == null ? null : field.getTextContent().trim();
                switch (field.getNodeName()) {
                    case "name":
                        node.mName = text;
                        break;
                    case "format":
                        node.mFormat = FileNode.toFormat(text);
                        break;
                    case "size":
                        try {
                            node.mSize = Long.parseLong(text);
                        } catch (NumberFormatException e) {
                            node.mSize = 0;
                        }
                        break;
                    case "attr":
                        node.mAttr = text;
                        break;
                    case "time":
                        node.mTime = text;
                        break;
                    case "type":
                        node.mType = text;
                        break;
                    case "width":
                        node.mWidth = text;
                        break;
                    case "height":
                        node.mHeight = text;
                        break;
                    case "fps":
                        node.mFps = text;
                        break;
                    case "duration":
                        node.mDduration = text;
                        break;
                    case "videoencode":
                        node.mVideoencode = text;
                        break;
                    case "lapsecale":
                        node.mLapsecale = text;
                        break;
                    case "rear":
                        node.mHasRear = text;
                        break;
                    default:
                        break;
                }
            }
            if (node.mName == null) {
                continue;
            }
            if (!node.mName.contains("/") && directory != null) {
                node.mName = directory + (directory.endsWith("/") ? "" : "/") + node.mName;
            }
            out.add(node);
            count++;
        }
        return count;
    }
}
