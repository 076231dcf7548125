/*
 * Folder entity that reads its size, name, times, type and thumbnail path from stored properties,
 * lists child folders by sending a RETRIEVE_LIST request for the entries property, and starts
 * thumbnail downloads. The child list and the thumbnail marker are fields shared between calls and
 * the response handlers that fill or reset them.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.data.ResourceResponseHandler;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Folder extends BaseEntity {
    /**
     * Every getEntries call reuses this one list and returns the same instance, so a later call
     * also clears the list an earlier caller holds.
     */
    private List<Folder> entries = new ArrayList<Folder>();
    private String thumbnailPath;

    public boolean isFolder() {
        return true;
    }

    public List<Folder> getEntries() {
        entries.clear();
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(itemId);
        req.setObjectId(objectId);
        req.addArgument("property", "entries");

        // The handler adds children to the field as responses arrive, so the list is complete on
        // return only if sendRequest delivers the response before it returns. Each child gets only
        // its id and this folder's objectId.
        networkDefs.sendRequest(req, new NetworkDefs.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String reqTid) {
                if (resp.getType() == Response.Type.SUCCESS) {
                    DataNode dataObj = resp.getData();
                    if (dataObj != null) {
                        List<DataNode> children = dataObj.getChildren("entries");
                        if (children != null) {
                            for (DataNode childNode : children) {
                                String id = childNode.getString("id");
                                Folder f = new Folder();
                                f.setId(id);
                                f.setObjectId(objectId);
                                entries.add(f);
                            }
                        }
                    }
                }
            }
        });

        return entries;
    }

    public long getLength() {
        return super.getLongProperty("length");
    }

    public String getName() {
        return super.getStringProperty("name");
    }

    public long getModifiedTime() {
        return super.getLongProperty("modified");
    }

    public String getThumbnailPath() {
        return super.getStringProperty("thumbnail_path");
    }

    public int getType() {
        return super.getIntProperty("type");
    }

    public void loadThumbnail(BaseEntity.Listener listener) {
        // thumbnailPath marks a download in flight: while it is set, further calls start nothing,
        // and a finished response resets it to null so a later call can load again.
        // getThumbnailPath reads the stored property, not this field.
        if (TextUtils.isEmpty(thumbnailPath)) {
            thumbnailPath = UUID.randomUUID().toString();
            super.downloadResource("thumbnail_path", thumbnailPath, new ResourceResponseHandler("thumbnail_path", listener) {
                @Override
                public void onResponse(Response resp, String reqTid) {
                    super.onResponse(resp, reqTid);
                    if(resp.isFinished()){
                        thumbnailPath = null;
                    }
                }
            });
        }
    }

}
