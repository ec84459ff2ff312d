/*
 * Contract for objects that restore themselves from a byte array and save to one, with describe
 * naming them.
 */
package cn.dralalio.tujing.msg;

import android.support.annotation.NonNull;

public interface Savable{
    /**
     * Restore the data from byte[]
     * @param data byte[]
     */
    void init(@NonNull byte[] data);

    /**
     * Save out to a byte[].
     * @return byte[]
     */
    @NonNull
    byte[] toBytes();

    @NonNull
    String describe();

}
