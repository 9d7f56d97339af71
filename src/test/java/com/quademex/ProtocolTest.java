/*
 * Checks the reply decoders for all three devices against bytes and text built in memory, with no
 * device involved. It covers the ADAS box's binary framing and its status and file-list payloads,
 * the XML camera's replies read by CameraResponse, and the CGI camera's listing and text reading
 * in FileListParser. Each test builds its input, decodes it, and asserts the fields a client
 * depends on.
 */
package com.quademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quademex.adas.bean.ADASFileInfo;
import com.quademex.adas.bean.AdasPacket;
import com.quademex.adas.bean.ConnectionResult;
import com.quademex.adas.bean.FileListResult;
import com.quademex.adas.codec.ByteCodec;
import com.quademex.adas.constant.Parameter;
import com.quademex.ait.camera.filelist.FileListParser;
import com.quademex.camera.response.CameraResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wire rules the three dash-cam clients rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Turns the text into a stream of its bytes; every input here is plain ASCII.
     */
    private static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    public void adasPacketsRoundTripAndBadFramesReadAsNothing() throws Exception {
        byte[] bytes = new AdasPacket((byte) 16, (byte) 33, new byte[] {7, 0}).toBytes();
        // The frame is the 2-byte payload plus 12 bytes of framing.
        assertEquals(8 + 2 + 4, bytes.length);
        AdasPacket read = ByteCodec.readPacket(new ByteArrayInputStream(bytes));
        assertEquals(16, read.group);
        assertEquals(33, read.code);
        // Reading {7, 0} as a short gives 7, so readShort takes the low byte first.
        assertEquals(7, ByteCodec.readShort(read.data, 0));
        assertEquals(7, read.tail[0]);
        // no payload, or no sync bytes: the client gets no packet; the packet after an empty one reads whole
        byte[] empty = new AdasPacket((byte) 17, (byte) 1, null).toBytes();
        // Both frames sit in one stream, so the second read starts exactly where the empty frame
        // ended. If the empty frame's length were miscounted, the next code would come out wrong.
        InputStream two = new ByteArrayInputStream(ByteBuffer.allocate(empty.length + bytes.length).put(empty).put(bytes).array());
        assertNull(ByteCodec.readPacket(two));
        assertEquals(33, ByteCodec.readPacket(two).code);
        // Zeroing the first byte spoils the sync bytes, and the reader answers null rather than
        // throwing.
        bytes[0] = 0;
        assertNull(ByteCodec.readPacket(new ByteArrayInputStream(bytes)));
    }

    @Test
    public void adasStatusAndFileListDecode() {
        // Every byte except 1, 15 and 18 stays zero, so the three decoded values below come from
        // these set bytes and zero defaults.
        byte[] status = new byte[21];
        status[1] = 2;
        status[15] = 1;
        status[18] = 1;
        ConnectionResult result = new ConnectionResult();
        result.parse(status);
        assertEquals(Parameter.RecordStatsus.start, result.cycleRecordStatus);
        assertEquals(Parameter.SDCardStatus.not_insert, result.sdCardStatus);
        assertEquals(Parameter.ExtPowerStatus.not_access, result.extPowerStatus);

        // two entries announced, one sent: the list stops at the data
        ByteBuffer list = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(2)
                .putShort((short) 12).put((byte) 2).put((byte) 2).put((byte) 1).put(new byte[3]).putInt(1500)
                .putInt(1493812800);
        // The 20 little-endian bytes hold the count 2 and then a single 16-byte entry: 2 + 1 + 1 +
        // 1 + 3 padding + 4 + 4. The parser therefore finds room for one entry only.
        FileListResult files = new FileListResult();
        files.parse(list.array());
        assertEquals(1, files.files.size());
        ADASFileInfo file = files.files.get(0);
        assertEquals(1500, file.size);
        // The name joins the entry's time, its kind and its index padded to five digits, so 12
        // becomes 00012.
        assertEquals("2017-05-03_12-00-00_image_00012.jpg", file.fileName());
    }

    @Test
    public void xmlRepliesGiveStatusValueFileAndSettings() {
        CameraResponse photo = CameraResponse.parseXmlResponse(in("<Function><Cmd>1001</Cmd><Status>0</Status>"
                + "<File><NAME>A.JPG</NAME><FPATH>A:\\CARDV\\PHOTO\\A.JPG</FPATH></File></Function>"));
        assertEquals(0, photo.getStatus());
        // FPATH is returned with its backslashes unchanged.
        assertEquals("A:\\CARDV\\PHOTO\\A.JPG", photo.getFilePath());
        assertEquals(42, CameraResponse.parseXmlResponse(
                in("<Function><Cmd>3017</Cmd><Status>0</Status><Value>42</Value></Function>")).getValue());
        // settings come as Cmd/Status pairs; a missing status leaves its setting out
        CameraResponse settings = CameraResponse.parseXmlResponse(in("<Function><Cmd>1002</Cmd><Status>3</Status>"
                + "<Cmd>2002</Cmd><Status>1</Status><Cmd>2005</Cmd></Function>"));
        // Pairs are matched in order, with each Cmd taking the Status that follows it.
        assertEquals(3, (int) settings.getStatusByCmd("1002"));
        assertEquals(1, (int) settings.getStatusByCmd("2002"));
        assertNull(settings.getStatusByCmd("2005"));
        // a reply that is not XML counts as failure, as does no reply at all
        assertEquals(-100, CameraResponse.parseXmlResponse(in("OK")).getStatus());
        // A null stream gives the same failure status instead of an exception.
        assertEquals(-100, CameraResponse.parseResponse(null, true).getStatus());
    }

    @Test
    public void xmlFileListComesNewestFirst() {
        // Both entries carry the same TIME, so the newest-first order shown here comes from the
        // names or their position, not from TIME. The 13:00 file, sent second, comes out first.
        CameraResponse list = CameraResponse.parseXmlResponse(in("<LIST>"
                + file("2017_0503_120000_001.MOV") + file("2017_0503_130000_002.MOV") + "</LIST>"));
        assertEquals(2, list.getFiles().size());
        assertEquals("2017_0503_130000_002.MOV", list.getFiles().get(0).getName());
        // SIZE is read as a number from the element text.
        assertEquals(1234, list.getFiles().get(0).getSize());
    }

    /**
     * Wraps one file in the ALLFile and File elements of a list reply, with a fixed size, time and
     * attribute.
     */
    private static String file(String name) {
        return "<ALLFile><File><NAME>" + name + "</NAME><FPATH>A:\\CARDV\\MOVIE\\" + name + "</FPATH><SIZE>1234</SIZE>"
                + "<TIMECODE>1</TIMECODE><TIME>2017/05/03 12:00:00</TIME><ATTR>32</ATTR></File></ALLFile>";
    }

    @Test
    public void cgiFileListKeepsPathSizeAndTimeOfItsFolderOnly() {
        String reply = "<DCIM><file><name>/SD/DCIM/FILE170503-120000F.MOV</name><format>mov</format>"
                + "<size>2048</size><attr>RW</attr><time>2017-05-03 12:00:00</time></file><amount>1</amount></DCIM>";
        // The second argument picks which folder element is read, so the same reply asked for as
        // Picture yields no files.
        FileListParser parser = FileListParser.parseFileList(in(reply), "DCIM");
        assertTrue(parser.ready);
        // getName keeps only the part after the last slash, while path keeps the name element
        // whole.
        assertEquals("FILE170503-120000F.MOV", parser.getFiles().get(0).getName());
        assertEquals("/SD/DCIM/FILE170503-120000F.MOV", parser.getFiles().get(0).path);
        assertEquals(2048, parser.getFiles().get(0).size);
        assertEquals("2017-05-03 12:00:00", parser.getFiles().get(0).getTime());
        assertTrue(FileListParser.parseFileList(in(reply), "Picture").getFiles().isEmpty());
        // A plain-text reply that is not list XML leaves ready false.
        assertFalse(FileListParser.parseFileList(in("709\n?\n"), "DCIM").ready);
        // readStream ends every line with a newline, including a last line that had none.
        assertEquals("0\nOK\na=1\n", FileListParser.readStream(in("0\nOK\na=1")));
    }
}
