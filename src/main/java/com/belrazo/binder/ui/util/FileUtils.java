/*
 * Static helpers for binder files: making a name unique against existing names, choosing display
 * names and labels through fallback chains, checking signature state and ownership, testing
 * previewable extensions and creation-time windows, and posting a file-open event. The unique-name
 * logic lives in makeUniqueName, and getUniqueNames and getUniqueFileName feed it name lists built
 * from files. The ownership checks share isCreatedByMyself. The time-window checks compare an
 * entity's creation time with the current user's server time from the session singleton. The open
 * event goes through the shared FileSender instance, which has its file set before each send.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.core.util.CollectionUtils;
import com.belrazo.binder.core.util.FileNameHelper;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.service.sender.FileSender;
import com.belrazo.binder.ui.files.FileEntry;
import com.belrazo.binder.ui.files.FilesPresenter;

import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * return unique file name when input name is not unique
     *
     * @param name          example "Chapter1.docx".
     * @param existingNames example size= 5
     *                      Chapter1.docx
     *                      Chapter1_1.docx
     *                      Chapter1_2.docx
     *                      Chapter1_3.docx
     *                      Chapter1_4.docx
     * @return "Chapter1_5.docx".
     */
    public static String makeUniqueName(String name, List<String> existingNames) {
        // An empty list, as judged by CollectionUtils, returns the input unchanged, and this
        // happens before the empty-name check below.
        if (CollectionUtils.isEmpty(existingNames)) {
            return name;
        }
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Splits at the last dot: for "Chapter1.docx" idx is 8, base is "Chapter1" and ext is
        // "docx". A trailing dot, as in "report.", leaves ext empty, so the candidates become
        // "report_1.".
        int idx = name.lastIndexOf(".");
        String base = name;
        String ext = "";
        if (idx >= 0) {
            base = name.substring(0, idx);
            if (name.length() >= idx + 2) {
                ext = name.substring(idx + 1);
            }
        }
        // Only an exact match marks the name as taken; other entries that start with the base are
        // collected as the names a suffixed candidate could collide with.
        boolean exist = false;
        List<String> set = new ArrayList<>();
        for (String existing : existingNames) {
            if (name.equals(existing)) {
                exist = true;
            } else if (existing.startsWith(base)) {
                set.add(existing);
            }
        }
        if (exist) {
            String newName;
            // Counts up from 1 and returns the first suffixed name not in the collected list; with
            // Chapter1_1 to Chapter1_4 present, i reaches 5 and "Chapter1_5.docx" is returned. The
            // loop ends because the list is finite. Names without a dot get the suffix appended to
            // the whole name, as in "notes_1".
            int i = 1;
            do {
                if (idx >= 0) {
                    newName = base + "_" + i + "." + ext;
                } else {
                    newName = name + "_" + i;
                }
                if (!set.contains(newName)) {
                    return newName;
                }
                i++;
            } while (true);
        }
        // The name is not in the list, so it is returned as is.
        return name;
    }

    /**
     * Null and empty inputs are not previewable; otherwise FileExtensionUtil extracts the
     * extension and it is lowercased before the supported check, so upper- and lower-case
     * extensions are tested alike.
     */
    private static boolean isPreviewableExtension(String extension) {
        if (extension == null) {
            return false;
        }
        String ext = null;
        if (!TextUtils.isEmpty(extension)) {
            ext = FileExtensionUtil.getExtension(extension).toLowerCase();
        }
        return ext != null && FileExtensionUtil.isSupportedExtension(ext);
    }

    public static boolean isPendingSignature(SignatureFile signatureFile) {
        return isCreatedByMyself(signatureFile) && !signatureFile.isSignOrderEnabled();
    }

    /**
     * Requires both sign order enabled and a converted PDF present.
     */
    public static boolean isSignatureDone(SignatureFile sf) {
        return sf.isSignOrderEnabled() && sf.getConvertedPdf() != null;
    }

    public static boolean isSignatureAvailable(SignatureFile sf) {
        return sf.isSignOrderEnabled() && sf.getConvertedPdf() != null;
    }

    /**
     * Statuses 0, 30 and 40 allow signing outright. Status 20 allows it only when forOthers is set
     * and the current signee exists and is someone other than the current user. Every other status
     * returns false.
     */
    public static boolean canSignFile(SignatureFile sf, boolean forOthers) {
        boolean canSign = false;
        int status = sf.getStatus();
        switch (status) {
            case 0:
            case 30:
            case 40:
                canSign = true;
                break;
            case 20: {
                Signee signee = sf.getCurrentSignee();
                canSign = signee != null && !signee.getUser().isMyself() && forOthers;
            }
            break;
            default:
                break;
        }
        return canSign;
    }

    /**
     * A file with no creator counts as not created by the current user.
     */
    private static boolean isCreatedByMyself(BinderFile binderFile) {
        BaseUser user = binderFile.getCreator();
        return user != null && user.isMyself();
    }

    /**
     * A limit of -1 disables the check. Otherwise the absolute gap between the session user's
     * server time and the creation time must not exceed limit, so creation times slightly ahead of
     * server time pass too. For example, now 1,000, created 900 and limit 100 give a gap of 100
     * and return true.
     */
    public static boolean isCreatedWithin(BinderFile binderFile, long limit) {
        if (null == binderFile) {
            return false;
        }

        long now = SessionImpl.getInstance().getCurrentUser().getAppProxyServerTime();
        return limit == -1 || Math.abs(now - binderFile.getCreatedTime()) <= limit;
    }

    public static boolean isOwnedByMe(BinderFile f) {
        return isCreatedByMyself(f);
    }

    /**
     * The extension is taken from the stored file path rather than from the name.
     */
    public static boolean hasPreviewableExtension(BinderFile f) {
        String ext = f.getFilePath();
        return isPreviewableExtension(ext);
    }

    public static boolean isPreviewable(FeedResource feedResource) {
        return feedResource != null && isPreviewableExtension(feedResource.getFileName());
    }

    public static boolean isOwnedPendingSignature(SignatureFile sf) {
        return isCreatedByMyself(sf) && !sf.isSignOrderEnabled();
    }

    /**
     * Each name is checked only against existingNames, and results are not added to that list, so
     * two files with the same name receive the same returned name. Output order follows input
     * order.
     */
    public static List<String> getUniqueNames(List<BinderFile> binderFiles,
                                              List<String> existingNames) {
        List<String> uniqueNames = new ArrayList<>(binderFiles.size());
        for (BinderFile binderFile : binderFiles) {
            uniqueNames.add(makeUniqueName(binderFile.getName(), existingNames));
        }
        return uniqueNames;
    }

    /**
     * Collects the names of the given files and makes name unique against them; an empty file list
     * returns name unchanged.
     */
    public static String getUniqueFileName(String name, List<BinderFile> binderFiles) {
        if (CollectionUtils.isEmpty(binderFiles)) {
            return name;
        }
        List<String> existingNames = new ArrayList<>(binderFiles.size());
        for (BinderFile binderFile : binderFiles) {
            existingNames.add(binderFile.getName());
        }
        return makeUniqueName(name, existingNames);
    }

    /**
     * Signature files send their converted PDF with the second flag false and last argument 2.
     * Other files send themselves with the second flag from hasAnyFileWithItems and last argument
     * 3. The file is set on the shared FileSender before each send call.
     */
    public static void postFileOpenEvent(FilesPresenter presenter, BinderFile binderFile,
                                         final String openedId) {
        if (binderFile instanceof SignatureFile) {
            FileSender.getInstance().setFile(((SignatureFile) binderFile).getConvertedPdf());
            FileSender.getInstance().send(true, false, openedId, 2);
        } else {
            FileSender.getInstance().setFile(binderFile);
            FileSender.getInstance().send(true, hasAnyFileWithItems(presenter, binderFile), openedId, 3);
        }
    }

    /**
     * Returns true at the first attachment for which the presenter reports any items; null
     * arguments or a null attachment list return false.
     */
    public static boolean hasAnyFileWithItems(FilesPresenter filesPresenter, BinderFile binderFile) {
        if (filesPresenter == null || binderFile == null) {
            return false;
        }
        List<Attachment> attachments = binderFile.getAttachments();
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                if (filesPresenter.getItems(attachment).size() > 0) return true;
            }
        }
        return false;
    }

    /**
     * Type checks run in the order Attachment, BinderEntity, BinderFile, and the first match
     * decides; null or any other type yields an empty string.
     */
    public static String getEntityDisplayName(BaseEntity baseEntity) {
        if (baseEntity == null) {
            return "";
        }

        if (baseEntity instanceof Attachment) {
            return AddressHelper.getEntityName((Attachment) baseEntity);
        }

        if (baseEntity instanceof BinderEntity) {
            return ((BinderEntity) baseEntity).getName();
        }
        if (baseEntity instanceof BinderFile) {
            BinderFile file = (BinderFile) baseEntity;
            String name = file.getName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            } else {
                // if no name, fallback to use attachment
                Attachment attachment = file.getAttachment();
                if (attachment != null) {
                    return AddressHelper.getEntityName(attachment);
                }
            }
        }
        return "";
    }

    public static String getEntityDisplayNameEscaped(BaseEntity baseEntity) {
        String s = getEntityDisplayName(baseEntity);
        // Empty names skip TextUtils.htmlEncode and return "".
        if (!TextUtils.isEmpty(s)) return TextUtils.htmlEncode(s);
        else return "";
    }

    /**
     * Fallback chain: FileNameHelper's display name, then the signature display name for signature
     * files, then the attachment's file name. Each step runs only while the result is still empty.
     */
    public static String getFileDisplayName(BinderFile file) {
        String displayName = FileNameHelper.getDisplayName(file);
        if (TextUtils.isEmpty(displayName) && file != null) {
            if (file instanceof SignatureFile) {
                displayName = FileNameHelper.getSignatureDisplayName((SignatureFile) file);
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = AddressHelper.getFileName(file.getAttachment());
            }
        }
        return displayName;
    }

    /**
     * Same chain as getFileDisplayName without the signature step, ending in the attachment's
     * label.
     */
    public static String getFileDisplayLabel(BinderFile file) {
        String label = FileNameHelper.getDisplayName(file);
        if (TextUtils.isEmpty(label) && file != null) {
            label = AddressHelper.getFileLabel(file.getAttachment());
        }
        return label;
    }

    /**
     * Same rule as isCreatedWithin, applied to a FileEntry: -1 disables the window, and otherwise
     * the absolute time gap must be within timeWindow.
     */
    public static boolean isWithinTimeWindow(FileEntry fileEntry, long timeWindow) {
        if (null == fileEntry) {
            return false;
        }

        long now = SessionImpl.getInstance().getCurrentUser().getAppProxyServerTime();
        return timeWindow == -1 || Math.abs(now - fileEntry.getCreatedTime()) <= timeWindow;
    }

}
