/*
 * Saves the open multitab webview tabs to private app storage and reads them back, all gated by a
 * static restore flag. Each tab's uuid, url, title and saved WebView history go to their own file,
 * and a separate list file records the uuids of all open tabs in order. addTabToSaveQueue queues
 * tabs, and chained tasks on AsyncTask's serial executor save them one at a time; when the queue
 * drains, the list file is rewritten. saveTabs instead flushes the queue on the calling thread.
 * Loading starts in the singleton's constructor, and restoreTabs waits for that load and reopens
 * each tab through the webview manager.
 */
package com.qihoo.souplugin.browser.multitab;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.util.AtomicFile;
import android.util.Log;
import android.webkit.WebBackForwardList;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.activity.AppGlobal;

import com.qihoo.souplugin.util.WebviewSnapshotCache;
import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class MultitabPersistentStore {

    /**
     * The one per-tab save in flight, or null when none is running; saveNextTab starts a new task
     * only while this is null.
     */
    private SaveTabTask mSaveTabTask;

    /**
     * How many uuids the last restoreTabList call read from the list file.
     */
    private int mTotolTabsToRestore;

    private boolean mReloadTabState = false;
    /**
     * The background load started by the constructor; restoreTabs blocks on its result and then
     * clears it, so tabs are reopened only once.
     */
    private AsyncTask<Void, Void, Deque<TabState>> mLoadStateTask;
    /**
     * The latest list write; starting a newer one cancels it first.
     */
    private SaveListTask mSaveListTask;
    /**
     * Checked by loading, saving and removal; set it before the first getInstance call, because
     * the constructor reads it to decide whether to load at all.
     */
    private static boolean mRestoreTabState;

    /**
     * Tabs waiting to be saved, first in first out, each at most once; a tab being saved by
     * SaveTabTask has already been taken off this deque.
     */
    private final Deque<MultitabWebviewController> mTabsToSave = new ArrayDeque<MultitabWebviewController>();

   private static final String TAG="MultitabPersistentStore";


    /**
     * Loading runs only from the constructor, so turning this on after the instance exists does
     * not start a load.
     */
    public static void setRestoreTabState(boolean b){
        mRestoreTabState = b;
    }

    private MultitabPersistentStore(){
        loadState();

    }

    private static MultitabPersistentStore mInstance=null;

    /**
     * The first call builds the instance, and building it starts loadState.
     */
    public static MultitabPersistentStore getInstance(){
        if(mInstance==null){
            synchronized (MultitabPersistentStore.class){
                mInstance = new MultitabPersistentStore();
            }
        }

        return mInstance;
    }


    private void loadState(){

        if(mRestoreTabState && mLoadStateTask == null) {
            // Load tab from previously saved state.
            mLoadStateTask = new AsyncTask<Void, Void, Deque<TabState>>() {
                @Override
                protected Deque<TabState> doInBackground(Void... params) {
                    Deque<TabState> tabsToRestore = new ArrayDeque<TabState>();
                    try {
                        Log.d(TAG, "Loading Multitab State begin...");
                        // Files are read in list order, so the deque keeps the saved tab order; a
                        // uuid whose file is missing or cannot be opened gives null and is
                        // skipped.
                        ArrayList<String> list = restoreTabList();
                        for (String uuid : list) {
                            TabState state = restoreTabState(uuid);
                            if (state != null) {
                                tabsToRestore.addLast(state);
                            }
                        }

                        Log.d(TAG, "Loading Multitab State end...");

                    }catch(Exception ex){
                        // Any failure ends the load early and returns the tabs gathered so far.
                        LogUtils.e(ex);
                    }
                    return tabsToRestore;
                }
            };
            mLoadStateTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    public void restoreTabs(Context context){
        if(mRestoreTabState && this.mLoadStateTask!=null) {
            try {
                // get() blocks until the background load finishes, so an early caller waits for
                // the disk reads.
                Deque<TabState> tabsToRestore = this.mLoadStateTask.get();
                for (TabState state : tabsToRestore) {
                    SearchType suffix = SearchType.PatterUrlWithAllType(state.url);
                    UrlParams up = new UrlParams(state.url, suffix, UrlParams.OpenType.newTab, UrlParams.BackTo.current);
                    // Each saved state opens as a new tab, with its saved uuid passed along.
                    MultitabWebviewManager.getInstance().loadUrl(context, up, true, state.uuid);

                    if (state.backForwardList != null) {

                        // The saved history goes to whatever getCurrentInstance returns right
                        // after the load.
                        MultitabWebviewManager.getInstance().getCurrentInstance().setBackForwardList(state.backForwardList);
                    }
                    // A tab saved without a title comes back with an empty one.
                    MultitabWebviewManager.getInstance().getCurrentInstance().setTitle(state.title);
                }
                // Cleared only after every tab is reopened, so a second call does nothing; if an
                // exception happens first, it stays set.
                this.mLoadStateTask = null;
            }catch(Exception ex){
                LogUtils.e(ex);
            }
        }
    }

    public void saveTabs() {

        if(mRestoreTabState) {
            if (mSaveTabTask != null) {
                // cancel(false) returns true only if the task had not yet completed; if its file
                // was not written, its tab goes back in the queue so the loop below saves it.
                boolean ret = mSaveTabTask.cancel(false);
                if (ret) {
                    if (!mSaveTabTask.mStateSaved) {
                        MultitabWebviewController tab = mSaveTabTask.mTab;
                        if (!mTabsToSave.contains(tab)) mTabsToSave.addLast(tab);
                    }
                }
                mSaveTabTask = null;
            }

            // Each queued tab is captured and written right here, not through SaveTabTask.
            for (MultitabWebviewController tab : mTabsToSave) {
                TabState state = getTabState(tab);
                saveTabState(state);
            }

            // The list is rewritten only when at least one tab was queued, and it takes every open
            // instance's uuid, not just the queued ones.
            if (mTabsToSave.size() > 0) {
                ArrayList<String> list = new ArrayList<String>();
                List<MultitabWebviewController> allInstances = MultitabWebviewManager.getInstance().getAllInstances();
                for (MultitabWebviewController c : allInstances) {
                    list.add(c.getUuid());
                }
                saveTabList(list);

                mTabsToSave.clear();
            }

            mReloadTabState = true;
        }
    }

    public void addTabToSaveQueue(MultitabWebviewController tab) {
        if(!mRestoreTabState)return;

        // A tab that changes many times before its turn stays queued only once.
        if (!mTabsToSave.contains(tab)) {
            mTabsToSave.addLast(tab);
        }

        // Starts a save only if none is running; otherwise the running task's onPostExecute picks
        // up the queue.
        saveNextTab();
    }

    public void removeTabFromQueues(MultitabWebviewController tab) {
        if(!mRestoreTabState)return;

        if (tab != null) {
            mTabsToSave.remove(tab);
            // If the removed tab is the one being saved, its task is cancelled so it will not
            // chain, and the next tab is started here instead.
            if (mSaveTabTask != null && mSaveTabTask.mTab == tab) {
                mSaveTabTask.cancel(false);
                mSaveTabTask = null;
                saveNextTab();
            }
            // getTabState also snapshots the WebView, but removeTabState uses only the uuid. The
            // deletion runs on the same serial executor, so it comes after any write the cancelled
            // task has already started.
            TabState state=getTabState(tab);
            removeTabState(state);
        }
    }

    private void saveNextTab() {

        if (mSaveTabTask == null) {
            if (!mTabsToSave.isEmpty()) {
                // The tab leaves the queue when its task is created, so adding it again during the
                // save queues a fresh save.
                MultitabWebviewController tab = mTabsToSave.removeFirst();
                mSaveTabTask = new SaveTabTask(tab);
                mSaveTabTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                // With nothing left to save, the list of open tabs is written once.
                saveTabListAsynchronously();
            }
        }
    }

    private void saveTabListAsynchronously() {
        if (mSaveListTask != null){
            // An older list write still waiting is cancelled, since the new task takes its own
            // snapshot of the current tabs.
            mSaveListTask.cancel(true);
        }

        mSaveListTask = new SaveListTask();
        mSaveListTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * Gathers the uuids in onPreExecute, on the thread that calls executeOnExecutor, and writes
     * them in doInBackground, so the file reflects the tabs open when the task started.
     */
    private class SaveListTask extends AsyncTask<Void, Void, Void> {

        ArrayList<String> tabs;

        SaveListTask(){
            tabs = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            if (!isCancelled()) {
                List<MultitabWebviewController> existingTabs = MultitabWebviewManager.getInstance().getAllInstances();
                for (MultitabWebviewController c : existingTabs) {
                    tabs.add(c.getUuid());
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A cancel that lands before this runs skips the write.
            if (!isCancelled()) {
                saveTabList(tabs);
            }

            return null;
        }
    }

    private ArrayList<String> restoreTabList(){

        ArrayList<String> uuids=new ArrayList<String>();
        File file = getTabListFile();
        if(file.exists()) {
            DataInputStream in=null;
            FileInputStream fin = null;
            try {

                fin = new FileInputStream(file);
                // Reads the whole file into memory, then parses an int count followed by that many
                // modified UTF-8 strings, as saveTabList writes them.
                byte[] buf = new byte[(int) file.length()];
                fin.read(buf);

                in = new DataInputStream(new ByteArrayInputStream(buf));

                int retoreTabsCount = in.readInt();
                // A count of zero or less gives an empty list.
                if(retoreTabsCount>0){
                    for(int i=0;i<retoreTabsCount;i++){
                        String uuid =in.readUTF();

                        Log.d(TAG, "restoreTabList:tabuuid="+uuid);
                        uuids.add(uuid);
                    }
                }

                Log.d(TAG, "restoreTabList:retoreTabsCount="+retoreTabsCount);


            }catch(IOException ex){
                // A truncated or unreadable file keeps the uuids parsed before the failure.
                LogUtils.e(ex);
            }finally {
                try {
                    if(in!=null)in.close();
                    if(fin!=null)fin.close();
                }catch(IOException ex){
                    LogUtils.e(ex);
                }
            }

            mTotolTabsToRestore = uuids.size();

        }

        return uuids;

    }



    private boolean saveTabList(ArrayList<String> tabs){

        boolean ret = false;

        // A null list writes nothing and returns false.
        if(tabs!=null) {
            DataOutputStream out = null;
            try {
                ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
                out = new DataOutputStream(bytesStream);

                int size = tabs.size();
                // For uuids a1 and b2 the bytes are a 4-byte count of 2, then each string as a
                // 2-byte length plus its 2 bytes: 12 bytes in all.
                out.writeInt(size);

                for (String tab : tabs) {
                    out.writeUTF(tab);
                }

                Log.d(TAG, "saveTabList:size="+size);

                File saveFile = getTabListFile();

                // AtomicFile keeps a backup of the old file until finishWrite, so a failure
                // partway leaves the previous content recoverable.
                AtomicFile atomicFile = new AtomicFile(saveFile);
                FileOutputStream stream = atomicFile.startWrite();
                stream.write(bytesStream.toByteArray(), 0, bytesStream.size());
                atomicFile.finishWrite(stream);

                ret = true;

            }catch(Exception ex){
                // Any failure returns false; the callers here ignore the result.
                LogUtils.e(ex);
                Log.w(TAG, "Exception while attempting to save tab state.");
            }finally {
                try {
                    if(out!=null)out.close();
                }catch(IOException ex){
                    LogUtils.e(ex);
                }
            }
        }

        return ret;
    }

    private File getTabListFile(){
        File tabStateDir = getTabStateDir();
        // A single fixed name, so each list write replaces the previous one.
        File file = new File(tabStateDir, "tablist");

        return file;
    }



    private void removeTabState(final TabState state){
        // Runs on the serial executor, so the deletion comes after any tab save queued before it.
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                Log.d(TAG, "removeTabState:uuid="+state.uuid);
                File file = getTabStateFile(state.uuid);
                if (file.exists()) {
                    if (!file.delete()) {
                        Log.e(TAG, "Failed to delete file: " + file);
                    }
                }

                // Also drops the tab's cached snapshot, which uses the same uuid as its key.
                WebviewSnapshotCache.getInstance().remove(state.uuid);

                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    private  File getTabStateFile(String uuid){
        File tabStateDir = getTabStateDir();
        // Per-tab files sit next to the list file and are named tab_ plus the uuid; uuid a1 gives
        // tab_a1.
        File file = new File(tabStateDir, "tab_"+uuid);
        return file;
    }

    private  File getTabStateDir(){
        // getDir creates the directory if it is missing; Android names it on disk with an app_
        // prefix.
        File fileDir= AppGlobal.getBaseApplication().getDir("multitab", Context.MODE_PRIVATE);

        return fileDir;
    }

    private TabState restoreTabState(String uuid){
        File file = getTabStateFile(uuid);
        TabState state = null;
        if(file.exists()){
            DataInputStream input = null;
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(file);
                byte[] buf = new byte[(int) file.length()];
                fin.read(buf);
                input = new DataInputStream(new ByteArrayInputStream(buf));
                state = new TabState();
                // Fields are read in the order saveTabState writes them: uuid, url, title, then an
                // optional length-prefixed parcel.
                state.uuid = input.readUTF();
                state.url = input.readUTF();
                state.title = input.readUTF();

                // When the file ends after the title, as it does when no history was saved,
                // readInt throws EOFException; the catch logs it, and the state is returned with
                // its strings set and no history bundle.
                int size = input.readInt();
                if(size>0) {
                    byte[] dataBuf = new byte[size];
                    input.read(dataBuf);
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(dataBuf, 0, size);
                    // The parcel is rewound to position 0 after unmarshall so readBundle starts at
                    // the Bundle that saveTabState marshalled.
                    parcel.setDataPosition(0);

                    Bundle bundle = parcel.readBundle();
                    state.backForwardList = bundle;
                }

                Log.d(TAG, "restoreTabState:uuid="+state.uuid+",url="+state.url+",title="+state.title);

            }catch(Exception ex){
                LogUtils.e(ex);
            }finally {
                try {
                    if(input!=null)input.close();
                    if(fin!=null)fin.close();
                }catch(IOException ex){
                    LogUtils.e(ex);
                }
            }
        }

        // Null only when the file is missing or fails before the state object is created.
        return state;
    }

    private boolean saveTabState(TabState state){

        boolean ret = false;
        if(state!=null) {

            // A tab with no uuid or url, or one showing about:blank, is not written; returning
            // false here leaves SaveTabTask.mStateSaved false.
            if(state.uuid==null || state.url==null)return false;

            if(state.url.equals("about:blank"))return false;

            DataOutputStream out = null;

            try {
                ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
                out = new DataOutputStream(bytesStream);
                out.writeUTF(state.uuid);
                out.writeUTF(state.url);
                // A null title is written as an empty string, since writeUTF cannot take null.
                out.writeUTF(state.title == null ? "" : state.title);

                // The length prefix lets restoreTabState read back exactly the parcel bytes; with
                // no history, nothing follows the title.
                if(state.backForwardList!=null){

                    Parcel parcel = Parcel.obtain();
                    state.backForwardList.writeToParcel(parcel,0);
                    byte[] parcelbytes=parcel.marshall();
                    out.writeInt(parcelbytes.length);

                    out.write(parcelbytes);

                }

                Log.d(TAG, "saveTabState:uuid="+state.uuid+",url="+state.url+",title"+state.title);

                File saveFile = getTabStateFile(state.uuid);
                // Written through AtomicFile, as the list file is.
                AtomicFile atomicFile = new AtomicFile(saveFile);
                FileOutputStream stream = atomicFile.startWrite();
                stream.write(bytesStream.toByteArray(), 0, bytesStream.size());
                atomicFile.finishWrite(stream);

                ret = true;

            }catch(Exception ex){
                LogUtils.e(ex);
                Log.w(TAG, "Exception while attempting to save tab state.");

            }finally {
                try {
                    if(out!=null)out.close();
                }catch(IOException ex){
                    LogUtils.e(ex);
                }
            }
        }


        return ret;
    }


    private TabState getTabState(MultitabWebviewController tab){
        TabState state = new TabState();
        String url = tab.getUrl();
        state.url=url;

        state.uuid=tab.getUuid();

        state.title=tab.getTitle();

        state.backForwardList=new Bundle();
        // WebView.saveState fills the Bundle and returns null when it cannot save the history; the
        // bundle is then dropped, so no parcel is written.
        WebBackForwardList bflist = tab.getWebView().saveState(state.backForwardList);
        if(bflist==null)state.backForwardList=null;

        return state;
    }


    /**
     * Saves one tab: it snapshots the tab in onPreExecute, writes the file in the background, then
     * frees the slot and starts the next queued tab.
     */
    private class SaveTabTask extends AsyncTask<Void, Void, Void> {
        MultitabWebviewController mTab;
        TabState mState;
        /**
         * Set from saveTabState's result; saveTabs reads it to decide whether a cancelled task's
         * tab must go back in the queue.
         */
        boolean mStateSaved = false;

        SaveTabTask(MultitabWebviewController tab) {
            mTab = tab;
        }

        @Override
        protected void onPreExecute() {

            if (!isCancelled()) {
                // The WebView is read here, before the background step, rather than in
                // doInBackground.
                mState = getTabState(mTab);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!isCancelled()) {
                mStateSaved = saveTabState(mState);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // A cancelled task does not chain; whoever cancelled it has already cleared
            // mSaveTabTask.
            if (!isCancelled()) {
                mSaveTabTask = null;
                saveNextTab();
            }
        }
    }

    /**
     * Holds one tab's saved fields; backForwardList is null when no WebView history was captured
     * or read back.
     */
    class TabState{
        String url;
        String title;
        String uuid;
        Bundle backForwardList;

    }


}
