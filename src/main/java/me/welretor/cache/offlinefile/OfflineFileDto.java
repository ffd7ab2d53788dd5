/*
 * Serializable record that puts list files and item files into one shape so the download service
 * can treat them alike. type tells OfflineFileStore which table to update; itemId is set only for
 * item files and listId only for list files.
 */
package me.welretor.cache.offlinefile;

import java.io.Serializable;

import me.welretor.model.ItemFile;
import me.welretor.model.ListFile;

class OfflineFileDto implements Serializable {

    /**
     * These are the two values updateDownloadStatus acts on; any other type updates nothing.
     */
    static final int TYPE_FILE = 1;
    static final int TYPE_FILE_ITEM = 0;

    String name;
    String url;
    int type;
    String itemId;
    String listId;
    String id;

    OfflineFileDto(ItemFile itemFile) {
        name = itemFile.getName();
        url = itemFile.getUrl();
        type = TYPE_FILE_ITEM;
        itemId = itemFile.getItemId();
        id = itemFile.getId();
    }

    OfflineFileDto(ListFile file) {
        name = file.getName();
        url = file.getUrl();
        type = TYPE_FILE;
        listId = file.getListId();
        id = file.getId();
    }

    @Override
    public String toString() {
        return "FileDTO{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", type=" + type +
                ", itemId='" + itemId + '\'' +
                ", listId='" + listId + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
