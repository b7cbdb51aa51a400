/*
 * Covers two paths. Showing an incoming e-mail application message must mark it forwarded (the
 * flag the unread count follows) and switch the notification indicator off. It must also write the
 * payload unchanged to one new mail_*.eml file in the temp directory. The launch may throw
 * UnsatisfiedLinkError, which is caught so the steps before it are still checked. For each of two
 * audio formats, a one-second all-zero WAVE recording is fed to a voice message in two pieces. It
 * must come back with a 1000 ms duration, the same bytes and a file whose format matches.
 */
package com.selroria.tests.messagebox;

import static com.selroria.tests.messagebox.OwnIdentity.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selroria.common.NotificationService;
import com.selroria.common.util.FileUtil;
import com.selroria.core.messagebox.IMessageModel.MessageDirection;
import com.selroria.core.messagebox.api.AppMessage;
import com.selroria.core.messagebox.api.AppMessageDisplayFactory;
import com.selroria.core.messagebox.api.AppMessageModel;
import com.selroria.core.messagebox.audio.HighQualityAudioFormat;
import com.selroria.core.messagebox.audio.LowQualityAudioFormat;
import com.selroria.core.messagebox.audio.VoiceMessage;
import com.selroria.core.messagebox.service.ISecureMessageModel;
import com.selroria.core.messagebox.service.impl.MessageBoxManager;
import com.selroria.core.messagebox.storage.DefaultMessageBoxStorage;
import com.selroria.internal.common.ServiceLocator;
import com.selroria.tests.Program;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/** Showing a message (AppMessageDisplay), and voice messages in their audio formats. */
public class MessageDisplayTest {

    @BeforeClass
    public static void start() throws Exception {
        Program.start();
    }

    @Test
    public void showingAnEmailMarksItReadClearsTheIndicatorAndWritesItAsAnEmlFileToLaunch() throws Exception {
        // A one-element array lets the lambda change the value. It starts at TRUE, so reading
        // FALSE later proves the service was called with false.
        final Boolean[] indicator = { Boolean.TRUE };
        // the user interface's notifications, as the user interface registers them
        ServiceLocator.register(NotificationService.class.getName(), (NotificationService) on -> indicator[0] = on);
        try {
            MessageBoxManager manager = MessageBoxManager.getInstance();
            AppMessageModel message = (AppMessageModel) manager.createMessageWithContent(
                    "selroria-schema://application_message", null, null, MessageDirection.INCOMING);
            message.setSubject("M6 e-mail");
            // A header line, a blank line and a body, all CRLF-terminated ASCII, which forms a
            // minimal e-mail.
            byte[] eml = "Subject: M6\r\n\r\nThe e-mail's text.\r\n".getBytes("US-ASCII");
            message.setPayloadObject(new AppMessage("E-mail", eml));
            manager.addMessageToBox(message, DefaultMessageBoxStorage.inboxId);
            // The message starts without the forwarded flag, so the later true must come from
            // showing it.
            assertFalse(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "M6 e-mail").isForwarded());
            // Snapshot of the eml files already in the temp directory, so only the file this show
            // writes is counted.
            Set<String> before = emlFiles();

            try {
                new AppMessageDisplayFactory().createView(message).show();
            } catch (UnsatisfiedLinkError e) {
                // Program.launch: SWT's native library needs GTK, which this machine lacks; what
                // comes before the launch is checked
            }

            assertTrue(find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId), "M6 e-mail").isForwarded());
            assertEquals(Boolean.FALSE, indicator[0]);
            Set<String> written = emlFiles();
            // The set difference leaves just the names created during show.
            written.removeAll(before);
            assertEquals(1, written.size());
            // The file must hold exactly the payload bytes.
            assertArrayEquals(eml, Files.readAllBytes(new File(FileUtil.getTempDirectory(), written.iterator().next()).toPath()));
        } finally {
            ServiceLocator.unregister(NotificationService.class.getName());
        }
    }

    @Test
    public void aVoiceMessageIsKeptAndReadInItsAudioFormat() throws Exception {
        MessageBoxManager manager = MessageBoxManager.getInstance();
        AudioFormat[] formats = { new HighQualityAudioFormat(), new LowQualityAudioFormat() };
        for (int i = 0; i < formats.length; i++) {
            AudioFormat format = formats[i];
            ByteArrayOutputStream wav = new ByteArrayOutputStream();
            // The buffer holds frameRate × frameSize bytes, and the stream is given frameRate
            // frames, which is one second. For example, at 8000 frames/s and 2 bytes per frame
            // that is 16000 bytes for 8000 frames, hence the 1000 ms asserted below.
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[(int) format.getFrameRate() * format.getFrameSize()]),
                    format, (long) format.getFrameRate()), AudioFileFormat.Type.WAVE, wav);
            ISecureMessageModel message = (ISecureMessageModel) manager.createMessageWithContent(
                    "selroria-schema://secure_message", null, null, MessageDirection.INCOMING);
            message.setSubject("M6 voice " + i);
            byte[] recorded = wav.toByteArray();
            // the recording arrives in two parts, as from a pipe
            message.setVoiceMessage(new VoiceMessage(new SequenceInputStream(new ByteArrayInputStream(recorded, 0, 100),
                    new ByteArrayInputStream(recorded, 100, recorded.length - 100))));
            // The duration is derived when the stream is set, before the message is stored.
            assertEquals(1000, message.getDuration());
            manager.addMessageToBox(message, DefaultMessageBoxStorage.inboxId);

            VoiceMessage voice = ((ISecureMessageModel) find(manager.getMessagesOfBox(DefaultMessageBoxStorage.inboxId),
                    "M6 voice " + i)).getVoiceMessage();
            assertEquals(1000, voice.getDuration());
            // The stored buffer must equal the whole recording, so both pieces were read to the
            // end.
            assertArrayEquals(recorded, voice.getBuffer());
            // The file read back must parse as audio in the format it was recorded in.
            assertTrue(AudioSystem.getAudioInputStream(voice.getFile()).getFormat().matches(format));
        }
    }

    /**
     * Names are matched by the mail_ prefix and the .eml suffix. File.list returns null when the
     * directory cannot be listed, and that becomes an empty set.
     */
    private static Set<String> emlFiles() {
        String[] names = FileUtil.getTempDirectory().list((dir, name) -> name.startsWith("mail_") && name.endsWith(".eml"));
        return new HashSet<String>(Arrays.asList(names == null ? new String[0] : names));
    }
}
