package com.quademex.ait.camera.filelist;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the camera's CGI replies: the text ones whole, and the "dir" file list, which comes as
 * <pre>
 * &lt;DCIM&gt;&lt;file&gt;&lt;name&gt;/SD/DCIM/X.MOV&lt;/name&gt;&lt;format&gt;mov&lt;/format&gt;&lt;size&gt;123&lt;/size&gt;
 * &lt;attr&gt;RW&lt;/attr&gt;&lt;time&gt;2017-05-03 12:00:00&lt;/time&gt;&lt;/file&gt;…&lt;amount&gt;1&lt;/amount&gt;&lt;/DCIM&gt;
 * </pre>
 * with the listed folder (DCIM, Picture, Event) as the root element.
 */
public class FileListParser {

    public boolean ready;

    public String mode;

    private final List<FileEntry> files = new ArrayList<>();

    public List<FileEntry> getFiles() {
        return files;
    }

    /** The whole body, each line ended by "\n"; null if it cannot be read. */
    public static String readStream(InputStream stream) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
            StringBuilder sb = new StringBuilder();
            for (String line; (line = reader.readLine()) != null;) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The files listed under mediaDir; none if the reply is not such a list. */
    public static FileListParser parseFileList(InputStream stream, String mediaDir) {
        FileListParser parser = new FileListParser();
        String body = readStream(stream);
        if (body == null) {
            return parser;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
            if (!mediaDir.equals(doc.getDocumentElement().getTagName())) {
                return parser;
            }
            NodeList list = doc.getElementsByTagName("file");
            for (int i = 0; i < list.getLength(); i++) {
                Element file = (Element) list.item(i);
                FileEntry entry = new FileEntry();
                entry.path = text(file, "name");
                entry.name = entry.path.substring(entry.path.lastIndexOf('/') + 1);
                entry.size = Long.parseLong(text(file, "size"));
                entry.time = text(file, "time");
                parser.files.add(entry);
            }
            parser.ready = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parser;
    }

    private static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
