/*
 * Part of the stand-in for the app's server (see LocalServer): builds the content archives the app
 * downloads, the way ChaptersActivity opens them, and the files they hold.
 */
package localserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import in.lantevio.www.smartlearningin.AppHelper;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

class Archives {

    /**
     * A zip4j archive holding the check entry (signingSeed encrypted with STATIC_KEY; the entry is
     * locked with STATIC_KEY, or with the test's password in a test archive) and the item's files,
     * each locked with its own password.
     */
    static byte[] build(Catalogue.Item item, String checkFileName) throws Exception {
        Path folder = Files.createTempDirectory("localserver");
        File file = folder.resolve(item.fileName).toFile();
        try {
            ZipFile zip = new ZipFile(file);
            add(zip, checkFileName, checkText().getBytes(StandardCharsets.UTF_8),
                    item.archivePassword != null ? item.archivePassword : AppHelper.STATIC_KEY);
            for (Catalogue.Entry entry : item.entries)
                add(zip, entry.name, content(entry, item), entry.password);
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
            folder.toFile().delete();
        }
    }

    private static void add(ZipFile zip, String name, byte[] data, String password) throws Exception {
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip(name);
        parameters.setSourceExternalStream(true);
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
        parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
        parameters.setPassword(password);
        zip.addStream(new ByteArrayInputStream(data), parameters);
    }

    /** Base64 of a random IV followed by the AES/CBC/PKCS5 cipher text of signingSeed. */
    static String checkText() throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(AppHelper.STATIC_KEY), "AES"),
                new IvParameterSpec(iv));
        byte[] text = cipher.doFinal(AppHelper.signingSeed.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[iv.length + text.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(text, 0, all, iv.length, text.length);
        return Base64.getEncoder().encodeToString(all);
    }

    private static byte[] content(Catalogue.Entry entry, Catalogue.Item item) throws Exception {
        String subject = item.subject == null ? "Skills" : item.subject.get("SubjectName");
        if (entry.kind.equals("pdf"))
            return pdf(subject + " - " + item.section, entry.title);
        if (entry.kind.equals("jpeg"))
            return jpeg(entry.name.endsWith("Q.jpeg") ? new Color(0xE3F2FD) : new Color(0xFFF8E1));
        return mp4(subject + " - " + item.section + ": " + entry.title);
    }

    /** A one-page PDF showing two lines of text. */
    static byte[] pdf(String heading, String text) {
        String stream = "BT /F1 18 Tf 56 760 Td (" + pdfText(heading) + ") Tj 0 -32 Td /F1 14 Tf ("
                + pdfText(text) + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String text) {
        return text.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** A one-second MP4 movie (file type and movie header) whose user data carries the title. */
    static byte[] mp4(String title) {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        int[] header = {0, 0, 0, 1000, 1000, 0x00010000};   // version/flags, created, modified, timescale, duration, rate
        for (int value : header)
            int32(mvhd, value);
        mvhd.write(1);                                       // volume 1.0
        mvhd.write(0);
        mvhd.writeBytes(new byte[10]);                      // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : matrix)
            int32(mvhd, value);
        mvhd.writeBytes(new byte[24]);                      // pre-defined
        int32(mvhd, 1);                                      // next track id
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        box(moov, "mvhd", mvhd.toByteArray());
        box(moov, "udta", boxBytes("name", title.getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        box(file, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1));
        box(file, "moov", moov.toByteArray());
        return file.toByteArray();
    }

    private static byte[] boxBytes(String type, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, type, body);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] body) {
        int32(out, body.length + 8);
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(body);
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** A small framed JPEG of one colour. */
    static byte[] jpeg(Color colour) throws Exception {
        BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(colour);
        graphics.fillRect(0, 0, 320, 120);
        graphics.setColor(colour.darker());
        graphics.drawRect(4, 4, 311, 111);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }
}
