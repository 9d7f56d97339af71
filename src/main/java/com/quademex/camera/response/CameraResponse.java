/*
 * Turns a camera's reply stream into one response object. parseResponse either hands the stream
 * straight to parseXmlResponse or buffers all of it first. It keeps the buffered bytes when
 * BitmapFactory can decode them as an image and otherwise re-parses them as XML. parseXmlResponse
 * reads the whole text, builds a DOM and copies values from the Function, List, LIST and
 * DownloadDesc elements into fields. Both paths close the stream they read.
 */
package com.quademex.camera.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;
import com.quademex.camera.Camera;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CameraResponse {

    private String cmd = "";

    /**
     * Stays -100 for a null or unreadable stream and when the XML cannot be parsed; a built DOM
     * sets it to 0 before any Status tag is read.
     */
    private int status = -100;

    private long value = -1;

    private String string = "";

    private String ssid = "";

    private String passphrase = "";

    private int freePicNum;

    private String fileName;

    private String filePath;

    /**
     * Filled only when the Function element holds more than one Cmd; a single-command reply leaves
     * this empty and sets cmd instead.
     */
    private List<String> cmds = new ArrayList<String>();

    private List<Integer> statuses = new ArrayList<Integer>();

    /**
     * Pairs cmds with statuses by index; parseXmlResponse builds it and setCmdStatusMap replaces
     * it wholesale.
     */
    private HashMap<String, Integer> cmdStatusMap = new HashMap<String, Integer>();

    /**
     * Holds the LIST file entries in reverse document order; a parse that reaches the LIST step
     * replaces this with a new list, which is empty when there is no LIST element.
     */
    private List<FileInfo2> files = new ArrayList<FileInfo2>();

    /**
     * Set only when parseResponse keeps the bytes and they decode as a bitmap; null otherwise.
     */
    private byte[] bytes;
    
    private DownloadDesc downloadDesc; 
    
    
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }
    
    public void setCmdStatusMap(HashMap<String, Integer> cmdStatusMap) {
        this.cmdStatusMap = cmdStatusMap;
    }
    
    /**
     * Returns null for a command absent from the map, including every command of a single-command
     * reply, since the map is filled only for multi-command replies; a repeated command name keeps
     * the status of its last occurrence.
     */
    public Integer getStatusByCmd(String cmd) {
        return cmdStatusMap.get(cmd);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Returns a default response for null input and passes the stream straight to XML parsing when
     * keepByte is false; otherwise it buffers the whole stream so it can be tried as an image and
     * then as XML.
     */
    public static CameraResponse parseResponse(InputStream is, boolean keepByte) {
        if (is == null) {
            return new CameraResponse();
        }

        if (!keepByte) {
            return parseXmlResponse(is);
        }

        byte[] retBytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Each read appends up to 1024 bytes, so a 2500-byte reply read in full chunks arrives
            // as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            retBytes = bos.toByteArray();
        } catch (Exception e) {
        } finally {
            CloseUtils.closeIOQuietly(is);
        }

        // A read failure skips toByteArray and leaves retBytes null, so the caller gets a default
        // response with status -100.
        if (retBytes == null) {
            return new CameraResponse();
        }

        // Payloads that are not images are parsed as XML responses
        Bitmap bmp = BitmapFactory.decodeByteArray(retBytes, 0, retBytes.length);
        // The original stream is already drained and closed, so XML parsing reads from a fresh
        // stream over the buffered bytes.
        if (bmp == null) {
            return parseXmlResponse(new ByteArrayInputStream(retBytes));
        }

        CameraResponse rsp = new CameraResponse();
        rsp.setStatus(0);
        rsp.setBytes(retBytes);
        return rsp;
    }

    /**
     * Reads the whole stream as text, parses it into a DOM and copies the recognised elements into
     * a new response, closing the stream before it returns.
     */
    public static CameraResponse parseXmlResponse(InputStream is) {
        CameraResponse rsp = new CameraResponse();

        if (is == null) {
            return rsp;
        }

        try {
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            StringBuffer sb = new StringBuffer();
            String line = null;
            // Each line gets a trailing newline, so CR LF endings reach the parser as LF.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            if (Camera.logLevel == Camera.LogLevel.verbose) {
                Log.i("Camera", "---------------------------------------------------");
                Log.i("Camera", sb.toString());
                Log.i("Camera", "---------------------------------------------------");
            }

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(sb.toString())));

            // Set before any Function lookup, so a well-formed reply without a Status tag still
            // reads as 0; a Status tag overwrites it.
            rsp.setStatus(0);

            // getElementsByTagName searches all descendants, so only the first Function anywhere
            // in the document is used, and within it the first Cmd, Status, Value, String and
            // FREEPICNUM found at any depth.
            NodeList funcList = doc.getElementsByTagName("Function");
            if (funcList.getLength() > 0) {
                Element funcElement = (Element) funcList.item(0);

                if (funcElement.getElementsByTagName("Cmd").item(0) != null) {
                    rsp.setCmd(funcElement.getElementsByTagName("Cmd").item(0).getFirstChild().getNodeValue());
                }

                if (funcElement.getElementsByTagName("Status").item(0) != null) {
                    rsp.setStatus(Integer.parseInt(funcElement.getElementsByTagName("Status").item(0).getFirstChild()
                            .getNodeValue()));
                }

                if (funcElement.getElementsByTagName("Value").item(0) != null) {
                    rsp.setValue(Long.parseLong(funcElement.getElementsByTagName("Value").item(0).getFirstChild()
                            .getNodeValue()));
                }

                if (funcElement.getElementsByTagName("String").item(0) != null) {
                    rsp.setString(funcElement.getElementsByTagName("String").item(0).getFirstChild().getNodeValue());
                }

                if (funcElement.getElementsByTagName("FREEPICNUM").item(0) != null) {
                    rsp.setFreePicNum(Integer.parseInt(funcElement.getElementsByTagName("FREEPICNUM").item(0)
                            .getFirstChild().getNodeValue()));
                }

                NodeList fileList = funcElement.getElementsByTagName("File");
                if (fileList.getLength() > 0) {
                    // Only the first File under Function is read, and it must carry NAME and FPATH
                    // with text.
                    Element fileElement = (Element) fileList.item(0);

                    rsp.setFileName(fileElement.getElementsByTagName("NAME").item(0).getFirstChild().getNodeValue());
                    rsp.setFilePath(fileElement.getElementsByTagName("FPATH").item(0).getFirstChild().getNodeValue());
                }

                int i = 0;
                // Cmd and Status lists are built only when more than one tag of that name exists,
                // so with one command the single values above are the only record.
                NodeList cmdList = funcElement.getElementsByTagName("Cmd");
                List<String> cmds = new ArrayList<String>();
                if (cmdList.getLength() > 1) {
                    for (i = 0; i < cmdList.getLength(); i++) {
                        Element subFuncElement = (Element) cmdList.item(i);

                        String item = subFuncElement.getFirstChild().getNodeValue();
                        cmds.add(item);
                    }
                }
                rsp.setCmds(cmds);

                NodeList statusList = funcElement.getElementsByTagName("Status");
                List<Integer> statuses = new ArrayList<Integer>();
                if (statusList.getLength() > 1) {
                    for (i = 0; i < statusList.getLength(); i++) {
                        Element subFuncElement = (Element) statusList.item(i);

                        int status = Integer.parseInt(subFuncElement.getFirstChild().getNodeValue());
                        statuses.add(status);
                    }
                }
                rsp.setStatuses(statuses);
                
                HashMap<String, Integer> cmdStatusMap = new HashMap<String, Integer>();
                if (statuses.size() > 0) {
                    // Pairs by index up to the shorter list: cmds [A, B, C] with statuses [0, -1]
                    // gives {A=0, B=-1}, and C gets no entry.
                    for (i = 0; i < cmds.size() && i < statuses.size(); i++) {
                        cmdStatusMap.put(cmds.get(i), statuses.get(i));
                    }
                }
                rsp.setCmdStatusMap(cmdStatusMap);
            }

            // XML tag names are case-sensitive, so this List element with SSID and PASSPHRASE is
            // distinct from the LIST file listing below.
            NodeList listList = doc.getElementsByTagName("List");
            if (listList.getLength() > 0) {
                Element listElement = (Element) listList.item(0);

                if (listElement.getElementsByTagName("SSID").item(0) != null) {
                    rsp.setSsid(listElement.getElementsByTagName("SSID").item(0).getFirstChild().getNodeValue());
                }

                // The extra text-child check lets an empty PASSPHRASE element leave passphrase as
                // the empty string.
                if (listElement.getElementsByTagName("PASSPHRASE").item(0) != null
                        && listElement.getElementsByTagName("PASSPHRASE").item(0).getFirstChild() != null) {
                    rsp.setPassphrase(listElement.getElementsByTagName("PASSPHRASE").item(0).getFirstChild()
                            .getNodeValue());
                }
            }

            NodeList fileListList = doc.getElementsByTagName("LIST");
            List<FileInfo2> fileList = new ArrayList<FileInfo2>();
            if (fileListList.getLength() > 0) {
                Element fileListElement = (Element) fileListList.item(0);

                // Every File under the first LIST needs NAME, FPATH, SIZE, TIMECODE, TIME and
                // ATTR; SIZE is parsed as an int, and ATTR must be numeric because setAttr parses
                // it.
                NodeList subFileList = fileListElement.getElementsByTagName("File");
                for (int i = 0; i < subFileList.getLength(); i++) {
                    Element subFileElement = (Element) subFileList.item(i);

                    FileInfo2 fi = new FileInfo2();
                    fi.setName(subFileElement.getElementsByTagName("NAME").item(0).getFirstChild().getNodeValue());
                    fi.setFpath(subFileElement.getElementsByTagName("FPATH").item(0).getFirstChild().getNodeValue());
                    fi.setSize(Integer.parseInt(subFileElement.getElementsByTagName("SIZE").item(0).getFirstChild()
                            .getNodeValue()));
                    fi.setTimecode(subFileElement.getElementsByTagName("TIMECODE").item(0).getFirstChild()
                            .getNodeValue());
                    fi.setTime(subFileElement.getElementsByTagName("TIME").item(0).getFirstChild().getNodeValue());
                    fi.setAttr(subFileElement.getElementsByTagName("ATTR").item(0).getFirstChild().getNodeValue());

                    fileList.add(fi);
                }

                // Document order A, B, C is stored as C, B, A.
                Collections.reverse(fileList);
            }
            rsp.setFiles(fileList);

            NodeList desList = doc.getElementsByTagName("DownloadDesc");
            DownloadDesc des = new DownloadDesc();
            if (desList.getLength() > 0) {
                Element desElement = (Element) desList.item(0);

                des.setFilePath(desElement.getElementsByTagName("FilePath").item(0).getFirstChild().getNodeValue());
                des.setVersion(desElement.getElementsByTagName("Version").item(0).getFirstChild().getNodeValue());
                des.setCheckMethod(desElement.getElementsByTagName("CheckMethord").item(0).getFirstChild().getNodeValue());
                des.setCheckValue(Integer.parseInt(desElement.getElementsByTagName("CheckValue").item(0).getFirstChild()
                        .getNodeValue()));
            }
            // Assigned even when no DownloadDesc element exists, with its fields left at their
            // defaults.
            rsp.downloadDesc = des; 
        } catch (ParserConfigurationException e) {
            // Parse and read errors are printed and the partly filled response is returned; status
            // is still -100 when the DOM could not be built.
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // When called from parseResponse, this closes the wrapping ByteArrayInputStream.
            CloseUtils.closeIOQuietly(is);
        }

        return rsp;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFreePicNum(int freePicNum) {
        this.freePicNum = freePicNum;
    }

    public void setCmds(List<String> cmds) {
        this.cmds = cmds;
    }

    public void setStatuses(List<Integer> statuses) {
        this.statuses = statuses;
    }

    public List<FileInfo2> getFiles() {
        return files;
    }

    public void setFiles(List<FileInfo2> files) {
        this.files = files;
    }
}
