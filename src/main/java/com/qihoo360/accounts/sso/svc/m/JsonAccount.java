/*
 * Wraps one QihooAccount together with the package names that reference it and a bounded queue of
 * key/value user data, and converts all of it to and from the JSON object that JsonStore persists.
 * Package references are saved with the owning app's uid and, on load, kept only when an installed
 * package of that name still has that uid. User data lives in a PriorityBlockingQueue capped at 64
 * entries: adding beyond the cap polls the head, and a read re-queues the entry with a fresh
 * timestamp.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonAccount {
    @SuppressWarnings("unused")
    private static final String TAG = "ACCOUNT.JsonAccount";
    private static final int MAX_USER_DATA_COUNT = 64;

    private QihooAccount account;
    /**
     * Package names referencing this account; add and the constructors keep out duplicates and
     * empty names.
     */
    private final ArrayList<String> packages;
    /**
     * Ordering comes from UserDataEntry, so which entry poll evicts depends on that class; the 64
     * passed here is only an initial capacity, and the cap itself is enforced by addUserData and
     * initUserData.
     */
    private final PriorityBlockingQueue<UserDataEntry> mUserDataQueue =
            new PriorityBlockingQueue<UserDataEntry>(MAX_USER_DATA_COUNT);

    public JsonAccount(QihooAccount account, String packageName) {
        this.account = account;

        packages = new ArrayList<String>();

        if (!TextUtils.isEmpty(packageName)) {
            packages.add(packageName);
        }
    }

    /**
     * Restores an account from its stored JSON. A recorded package is kept only if infos holds a
     * package of that name whose uid equals the stored uid; e.g. {pkg: x, uid: 10050} survives
     * only if x is installed as uid 10050, so a package reinstalled under a new uid loses its
     * reference. The HashSet drops repeated entries, and the resulting order is unspecified.
     */
    public JsonAccount(List<PackageInfo> infos, JSONObject jo) {
        this.account = new QihooAccount(jo);

        JSONArray ja = jo.optJSONArray("userdata");
        initUserData(ja);
        HashSet<String> set = new HashSet<String>();
        JSONArray pkgs = jo.optJSONArray("packages");

        if (pkgs != null) {
            for (int i = 0; i < pkgs.length(); i++) {
                JSONObject oi = pkgs.optJSONObject(i);
                if (oi != null) {
                    String pkg = oi.optString("pkg");
                    int uid = oi.optInt("uid");

                    if ((!TextUtils.isEmpty(pkg)) && infos != null) {
                        for (PackageInfo info : infos) {
                            if (pkg.equals(info.packageName) && (info.applicationInfo != null)
                                    && (info.applicationInfo.uid == uid)) {
                                set.add(pkg);
                                break;
                            }
                        }
                    }
                }
            }
        }

        packages = new ArrayList<String>();
        packages.addAll(set);
    }

    /**
     * Derived from the wrapped account's hash plus a constant offset.
     */
    @Override
    public int hashCode() {
        return account.hashCode() + 0x0000020F;
    }

    /**
     * Accepts a bare QihooAccount as well as another JsonAccount, which lets AccountsModel search
     * its list with the caller's QihooAccount directly; both cases compare the wrapped account.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o == this) {
            result = true;
        } else if (o instanceof QihooAccount) {
            QihooAccount other = (QihooAccount) o;
            result = account.equals(other);
        } else {
            if (o instanceof JsonAccount) {
                JsonAccount other = (JsonAccount) o;
                result = account.equals(other.account);
            }
        }

        return result;
    }

    public final QihooAccount getAccount() {
        return account;
    }

    /**
     * Returns the number of referencing packages, not the list itself.
     */
    public final int getPackages() {
        return packages.size();
    }

    public final boolean lookup(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0; i < packages.size(); i++) {
                String s = packages.get(i);

                if (s.equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    public final void update(QihooAccount account) {
        this.account = account;
    }

    public final void add(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            if (!lookup(packageName)) {
                packages.add(packageName);
            }
        }
    }

    /**
     * Removes one occurrence and reports whether packageName was referenced.
     */
    public final boolean remove(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).equals(packageName)) {
                    packages.remove(i);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Starts from the account's own JSON and adds userdata and packages arrays. Only references to
     * packages currently in infos that have application info are written, each with its current
     * uid; a JSONException leaves the object with whatever fields were added before it.
     */
    public final JSONObject buildJSON(List<PackageInfo> infos) {
        JSONObject jo = this.account.toJSONObject();

        try {
            JSONArray userJa = buildJSONObjectFromUserData(mUserDataQueue);
            jo.put("userdata", userJa);
            JSONArray ja = new JSONArray();

            for (String s : packages) {
                for (PackageInfo info : infos) {
                    if (s.equals(info.packageName)) {
                        if (info.applicationInfo != null) {
                            JSONObject oi = new JSONObject();
                            oi.put("pkg", s);
                            oi.put("uid", info.applicationInfo.uid);
                            ja.put(oi);
                        }
                    }
                }
            }

            jo.put("packages", ja);
        } catch (JSONException e) {
        }

        return jo;
    }

    private JSONArray buildJSONObjectFromUserData(PriorityBlockingQueue<UserDataEntry> userDataQueue) throws JSONException {
        JSONArray ja = new JSONArray();
        if (userDataQueue != null) {
            Iterator<UserDataEntry> entryIterator = userDataQueue.iterator();
            while (entryIterator.hasNext()) {
                UserDataEntry entry = entryIterator.next();
                JSONObject jObj = entry.toJSONObject();
                ja.put(jObj);

            }
        }
        return ja;
    }

    /**
     * An entry equal to the new one by UserDataEntry.equals is removed first so the key is not
     * stored twice; then, when the queue already holds 64 entries, the head is polled before
     * offering, which keeps the size at 64 or below.
     */
    public void addUserData(String key, String value) {
        UserDataEntry entry = new UserDataEntry(key, value);
        boolean contains = mUserDataQueue.contains(entry);
        if (contains) {
            mUserDataQueue.remove(entry);
        }
        int size = mUserDataQueue.size();
        if (size >= MAX_USER_DATA_COUNT) {
            mUserDataQueue.poll();
        }
        mUserDataQueue.offer(entry);
    }

    /**
     * Scans linearly for the first entry with a matching key; the hit is removed, given a new
     * timestamp and offered again so the queue reorders it.
     */
    public String getUserData(String key) {
        String ret = null;
        if (key != null) {
            UserDataEntry selectEntry = null;
            Iterator<UserDataEntry> iterator = mUserDataQueue.iterator();
            while (iterator.hasNext()) {
                UserDataEntry entry = iterator.next();
                if (key.equals(entry.mKey)) {
                    selectEntry = entry;
                    break;
                }
            }
            if (selectEntry != null) {
                mUserDataQueue.remove(selectEntry);
                selectEntry.updateTimestamp();
                mUserDataQueue.offer(selectEntry);
                ret = selectEntry.mValue;
            }
        }

        return ret;
    }

    /**
     * Entries that fail to parse are skipped. Afterwards the head is polled until at most 64
     * remain, so stored data longer than the cap is trimmed on load.
     */
    private void initUserData(JSONArray ja) {
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj;
                try {
                    obj = ja.getJSONObject(i);
                    UserDataEntry entry = new UserDataEntry(obj);
                    mUserDataQueue.offer(entry);
                } catch (JSONException e) {
                }
            }
            int size = mUserDataQueue.size();
            while (size > MAX_USER_DATA_COUNT) {
                mUserDataQueue.poll();
                size = mUserDataQueue.size();
            }
        }
    }

}
