/*
 * Signature file entity that reads status, names, times and flags from stored properties. It lists
 * its signees and pages by sending RETRIEVE_LIST requests whose handlers fill a new list on each
 * call. getCurrentSignee, getNonEmptySignees, isWaitingForMe, getFirstPage and getPagesCount build
 * on those lists, so each of them sends a fresh request. Equality, hashing and Parcel transport
 * all rest on the id and objectId pair alone.
 */
package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SignatureFile extends BinderFile implements Parcelable {

    /**
     * Reused while the creator id stays the same, so repeated getCreator calls return the same
     * Actor.
     */
    private Actor creatorCache;

    public boolean isSignOrderEnabled() {
        // True only for status 30, while isWaitingForMe checks for status 20.
        return getStatus() == 30;
    }

    public boolean isSignByOrder() {
        return super.getBooleanProperty("sign_by_order");
    }

    /*
     * returns current signee for the signature file
     * if sign by order is not enabled, the current user's signee is returned first when not signed yet
     * */
    public Signee getCurrentSignee() {
        // When signing is not ordered, the current user's own unsigned entry is preferred.
        // Otherwise, or if that entry is already signed, the first unsigned entry in list order is
        // returned. The result is null when all are signed or the list is empty.
        if (!isSignByOrder()) {
            Signee mySignee = getMySignee();
            if (mySignee != null && !mySignee.isSigned()) {
                return mySignee;
            }
        }
        for (Signee signee : getSignees()) {
            if (!signee.isSigned()) {
                return signee;
            }
        }
        return null;
    }

    @Override
    public boolean isDeleted() {
        return super.getBooleanProperty("is_deleted");
    }

    /*
    * returns current user Signee for the signature file if present.
    * */
    public Signee getMySignee() {
        // A new Signee is built on every call, and the result is null when the my_signee property
        // is empty.
        String signeeId = super.getStringProperty("my_signee");
        Signee mySignee = null;
        if (!TextUtils.isEmpty(signeeId)) {
            mySignee = new Signee();
            mySignee.setId(signeeId);
            mySignee.setObjectId(objectId);
        }
        return mySignee;
    }

    /*
    * returns full list of signees for the signature file
    * */
    public List<Signee> getSignees() {
        // A new list is made on each call and the handler fills it. If sendRequest answers later,
        // the caller first sees the list empty and then filled once the response arrives.
        final List<Signee> signees = new ArrayList<Signee>();
        Request reqBuddyList = new Request("RETRIEVE_LIST");
        reqBuddyList.setRequestId(UUID.randomUUID().toString());
        reqBuddyList.setItemId(itemId);
        reqBuddyList.setObjectId(objectId);
        reqBuddyList.addArgument("property", "signee");

        networkDefs.sendRequest(reqBuddyList, new NetworkDefs.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String reqTid) {
                if (resp.getType() == Response.Type.SUCCESS) {
                    DataNode dataNode = resp.getData();
                    // Null children are skipped, and each signee keeps only its id and this file's
                    // objectId.
                    for (DataNode childNode : dataNode.getChildren("signee")) {
                        if (childNode == null)
                            continue;
                        String id = childNode.getString("id");
                        Signee item = new Signee();
                        item.setId(id);
                        item.setObjectId(objectId);
                        signees.add(item);
                    }
                }
            }
        });

        return signees;
    }

    public List<Signee> getNonEmptySignees() {
        List<Signee> result = new ArrayList<>();
        List<Signee> signees = getSignees();

        for (Signee signee : signees) {
            // Signees with zero elements are dropped. For example, counts of 3, 0 and 1 keep the
            // first and third signees.
            long size = signee.getElementCount();
            if (size > 0){
                result.add(signee);
            }
        }
        return result;
    }

    /**
     * getStatus
     * @return signature file status
     */
    public int getStatus() {
        return super.getIntProperty("status");
    }

    @Override
    public long getCreatedTime() {
        return super.getLongProperty("created_time");
    }

    @Override
    public Actor getCreator() {
        String creatorId = super.getStringProperty("creator");
        if (!TextUtils.isEmpty(creatorId)) {
            // A new Actor is made only when there is no cache or the stored creator id differs. An
            // empty id clears the cache and returns null.
            if (creatorCache == null || !TextUtils.equals(creatorCache.getId(), creatorId)) {
                creatorCache = new Actor();
                creatorCache.setId(creatorId);
                creatorCache.setObjectId(objectId);
            }
        } else {
            creatorCache = null;
        }
        return creatorCache;
    }

    @Override
    public String getName() {
        return super.getStringProperty("name");
    }

    @Override
    public long getUpdatedTime() {
        return super.getLongProperty("updated_time");
    }

    @Override
    public List<Attachment> getPages() {
        // Follows the same request pattern as getSignees, with the property pages.
        final List<Attachment> list = new ArrayList<Attachment>();
        String tempId = UUID.randomUUID().toString();

        Request retrievePagesRequest = new Request("RETRIEVE_LIST");
        retrievePagesRequest.setRequestId(tempId);
        retrievePagesRequest.setItemId(itemId);
        retrievePagesRequest.setObjectId(objectId);

        retrievePagesRequest.addArgument("property", "pages");

        networkDefs.sendRequest(retrievePagesRequest, new NetworkDefs.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String reqTid) {
                if (resp.getType() == Response.Type.SUCCESS) {
                    DataNode dataObj = resp.getData();
                    for (DataNode childNode : dataObj.getChildren("pages")) {
                        if (childNode == null)
                            continue;
                        String id = childNode.getString("id");
                        Attachment f = new Attachment();
                        f.setId(id);
                        f.setObjectId(objectId);
                        list.add(f);
                    }
                }
            }
        });

        return list;
    }

    @Override
    public Attachment getFirstPage() {
        List<Attachment> pages = getPages();
        // An empty list gives null, so callers must check the result before using the first page.
        if (pages.size() > 0) {
            return pages.get(0);
        }
        return null;
    }

    @Override
    public int getPagesCount() {
        // Counts by fetching the page list again rather than reading a stored count.
        return getPages().size();
    }

    @Override
    public boolean isSignatureFile() {
        return true;
    }

    public FeedResource getConvertedPdf(){
        String resourceId = getStringProperty("converted_pdf_resource");

        // A null or empty resource id means there is no converted PDF.
        if (resourceId != null && !resourceId.equals("")) {
            FeedResource resource = new FeedResource();
            resource.setId(resourceId);
            resource.setObjectId(objectId);
            return resource;
        } else {
            return null;
        }
    }

    /*
    * Gets the sign request document order number.
    * */
    public String getOrderNumber(){
        return super.getStringProperty("order_number");
    }

    /** In progress (status 20) with the current user as its current signee: the file waits for them to sign. */
    public boolean isWaitingForMe() {
        Signee signee = getCurrentSignee();
        return getStatus() == 20 && signee != null && signee.getUser().isMyself();
    }

    /** Where the file's signees are created (SigneeAuthorizer.init): the file itself, whose items they are. */
    public BaseEntity getBinder() {
        return this;
    }

    /** The same file of the same binder. */
    @Override
    public boolean equals(Object o) {
        // Two instances with the same id and objectId are equal even if their loaded properties
        // differ. hashCode uses the same pair, so the two stay consistent in hashed collections.
        return o instanceof SignatureFile && java.util.Objects.equals(getId(), ((SignatureFile) o).getId())
                && java.util.Objects.equals(getObjectId(), ((SignatureFile) o).getObjectId());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(getId(), getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the id and then the objectId, and createFromParcel must read them back in this
        // order.
        dest.writeString(getId());
        dest.writeString(getObjectId());
    }

    public static final Creator<SignatureFile> CREATOR = new Creator<SignatureFile>() {
        public SignatureFile createFromParcel(Parcel parcel) {
            String id = parcel.readString();
            String objectId = parcel.readString();
            // The rebuilt file carries only the id and objectId, with no cached creator.
            SignatureFile file = new SignatureFile();
            file.setId(id);
            file.setObjectId(objectId);
            return file;
        }

        public SignatureFile[] newArray(int size) {
            return new SignatureFile[size];
        }
    };
}
