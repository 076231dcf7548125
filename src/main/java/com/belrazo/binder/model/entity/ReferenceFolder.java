/*
 * Reference folder entity that lists the files and pages it refers to by sending a RETRIEVE_LIST
 * request for reference_files within its binder. It also reads two deletion flags from stored
 * properties. The list field is shared between callers and the response handler that refills it.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ReferenceFolder extends BaseEntity {
    /**
     * The list is created once and kept. Each successful response clears it before filling it
     * again.
     */
    private List<BaseEntity> referenceFiles;

    public List<BaseEntity> getReferenceFiles() {
        if (referenceFiles == null) {
            referenceFiles = new ArrayList<BaseEntity>();
        }

        // Each call sends a new request with a fresh id, even when the list already holds entries.
        final String tempId = UUID.randomUUID().toString();
        Request reqGetReferenceFiles = new Request("RETRIEVE_LIST");
        reqGetReferenceFiles.setRequestId(tempId);
        reqGetReferenceFiles.setObjectId(objectId);
        reqGetReferenceFiles.setItemId(itemId);
        reqGetReferenceFiles.setBinderId(binderId);
        reqGetReferenceFiles.addArgument("property", "reference_files");

        networkDefs.sendRequest(reqGetReferenceFiles, new NetworkDefs.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String reqTid) {
                // A response that is not a success leaves the previous entries in place.
                if (resp.getType() == Response.Type.SUCCESS) {
                    referenceFiles.clear();
                    DataNode dataObj = resp.getData();
                    if (dataObj != null) {
                        List<DataNode> children = dataObj.getChildren("reference_files");
                        if (children != null) {
                            for (DataNode childNode : children) {
                                String id = childNode.getString("id");
                                String type = childNode.getString("type");
                                // FILE children become BinderFile objects and PAGE children become
                                // Attachment objects, both placed under storeObjectId() rather
                                // than this folder's objectId. Any other type is skipped.
                                if ("FILE".equals(type)) {
                                    BaseEntity f = new BinderFile();
                                    f.setId(id);
                                    f.setObjectId(storeObjectId());
                                    referenceFiles.add(f);
                                } else if ("PAGE".equals(type)) {
                                    BaseEntity p = new Attachment();
                                    p.setId(id);
                                    p.setObjectId(storeObjectId());
                                    referenceFiles.add(p);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Returns the shared list at once. Its contents are complete only after the handler has
        // run, which happens before this line only if sendRequest answers synchronously.
        return referenceFiles;
    }

    public boolean isDeleted() {
        return super.getBooleanProperty("is_deleted");
    }

    public boolean isOriginalFileDeleted() {
        return super.getBooleanProperty("is_original_file_deleted");
    }
}
