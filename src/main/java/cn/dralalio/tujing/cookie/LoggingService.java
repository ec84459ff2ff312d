/*
 * Keeps the logged-in user as one serialized User object in a file named user.out in the app's
 * files directory, with a static in-memory copy in curUser. Every getter and setter goes through
 * getUser, which returns the cached copy or reads the file again. Each setter changes a field on
 * the current user and saves it with setUser, which writes the file and then reads it back into
 * curUser. Logging out deletes the file and clears the cache.
 */
package cn.dralalio.tujing.cookie;

import cn.dralalio.tujing.bean.User;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

/**
 * 用户登录服务
 *
 */
public class LoggingService {

    public static final String LOGIN_PHONE = "loginPhone";
    public static final String USER_ID = "userId";
    public static final String PW = "pw";

    /**
     * This is filled only by setUser after a successful write, and cleared by delete; getUser
     * never assigns it.
     */
    private static User curUser; // 用户信息对象

    private static final String fileName = "user.out";

    /**
     * When nothing is cached, each call reads the file again and returns a new object, so changes
     * to that object are lost unless they are passed back to setUser.
     */
    public static User getUser() {
        if (curUser != null) {
            return curUser;
        } else if (readUserToFile() != null) {
            return readUserToFile();
        }
        return null;
    }

    /**
     * If the write fails, curUser keeps whatever it held before, and the error is logged only when
     * that value is null.
     */
    public static void setUser(User user) {
        if (writeUserToFile(user)) {
            curUser = readUserToFile();
        }
        if (curUser == null)
            FYLog.e("用户登录数据保存失败" + "LoggingService.setUser");
    }

    /**
     * Does nothing when no user is stored yet, so this can change an existing user's phone number
     * but never create a user.
     */
    public static void setLogin(String phoneNum) {
        User user = getUser();
        if (user != null) {
            user.setPhoneNum(phoneNum);
            setUser(user);
        }
    }

    public static void setUserId(String id) {
        User user = getUser();
        if (user != null) {
            // A non-numeric id makes Integer.parseInt throw NumberFormatException before anything
            // is saved.
            user.setUserId(Integer.parseInt(id));
            setUser(user);
        }
    }

    public static void setLoginOut() {
        delete();

    }

    public static boolean isLogging() {
        return getUser() != null && getUser() != null;
    }

    public static String getLoginPhone() {
        return getUser() == null ? null : getUser().getPhoneNum();
    }

    public static String getUserId() {
        // Appending "" turns the int into text, for example 42 becomes "42".
        return getUser() == null ? null : getUser().getUserId() + "";
    }

    public static void setPw(String pw) {
        User user = getUser();
        if (user != null) {
            user.setUserPassword(pw);
            setUser(user);
        }
    }

    public static String getPw() {
        return getUser() == null ? null : getUser().getUserPassword();
    }

    /**
     * 持久化保存当前的user数据
     *
     * @return true 保存成功， false 保存失败
     */
    private static boolean writeUserToFile(User bean) {

        boolean result = false;

        File dir = Utils.getContext().getFilesDir();

        final File targetFile = new File(dir, fileName);

        try {

            if (targetFile.exists()) {
                targetFile.delete();
                targetFile.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(targetFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeObject(bean);

            fos.close();
            oos.close();

            result = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 读取保存的当前的user.out文件
     *
     * @return null 文件不存在或读取错误 否则返回文件内容
     */
    private static User readUserToFile() {

        User user = null;

        File dir = Utils.getContext().getFilesDir();

        File targetFile = new File(dir, fileName);
        FileInputStream fis = null;
        try {
            if (targetFile.exists()) {
                fis = new FileInputStream(targetFile);
                ObjectInputStream ois = new ObjectInputStream(fis);

                user = (User) ois.readObject();

                fis.close();
                ois.close();
            }

        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return user;
    }

    private static void delete() {
        File dir = Utils.getContext().getFilesDir();
        File targetFile = new File(dir, fileName);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        // Clearing the cache along with the file makes getUser return null, which is how isLogging
        // reports a logout.
        curUser = null;
    }

}
