/*
 * Lets the user browse external storage folder by folder, pick a video file, and return its path
 * to the hosting activity. Each listing keeps every subfolder but only the files isVideoFile
 * accepts. It is sorted with a ".." entry first, video files next and folders last, and is shown
 * by a fresh FileAdapter. Tapping a folder or "..", or calling navigateUp, rebuilds the listing
 * for the new currentDir; tapping a file ends the activity with the result. The storage root is
 * the top: it gets no ".." row, and navigateUp there finishes the activity.
 */
package yyc.xk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ad.mediation.R;

public class videoPickerLocal extends Fragment {
    View rootView;
    public int selectedIndex = 0;
    /**
     * Folder whose contents are listed; it starts at the storage root and changes on every
     * navigation, and its parent is where ".." leads.
     */
    File currentDir;
    /**
     * Current listing; each navigation builds a new list instead of changing this one, and hands
     * it to a new adapter.
     */
    List<File> files;
    RecyclerView recyclerView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_picker, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.filePickerList);
        // Concatenating "" turns the File into its path string; the same string form is compared
        // against currentDir elsewhere to detect the root.
        currentDir = new File(Environment.getExternalStorageDirectory() + "");
        // create a list of files
        File[] filesList = currentDir.listFiles();
        // null when the folder cannot be listed (storage missing or not allowed): no rows
        if (filesList == null) filesList = new File[0];
        files = new ArrayList<>();
        for (int i = 0; i < filesList.length; i++) {
            // Folders are always kept so the user can descend into them; plain files pass only
            // when their name has a video extension.
            if (!filesList[i].isDirectory()) {
                if (!isVideoFile(filesList[i]))
                    continue;
            }
            files.add(filesList[i]);
        }
        // sort this list
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File object1, File object2) {
                // The ".." row, present only below the root, is pinned to the top whichever side
                // of the comparison it is on.
                if (object1.getPath().equals(".."))
                    return -1;
                if (object2.getPath().equals(".."))
                    return 1;
                // Folders count 1 and files 0, so mixed pairs order by t1 - t2: a file against a
                // folder gives 0 - 1 = -1, putting video files before folders. Same-kind pairs
                // compare names with case-sensitive String.compareTo, so "Z.mp4" comes before
                // "a.mp4".
                int t1 = object1.isDirectory() ? 1 : 0;
                int t2 = object2.isDirectory() ? 1 : 0;
                if (t2 - t1 == 0)
                    return object1.getName().compareTo(object2.getName());
                else
                    return t1 - t2;
            }
        });
        // create RecyclerView data
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new FileAdapter(files));

        return rootView;
    }

    /**
     * Moves the listing one folder up, but only when this fragment is the one the user sees; at
     * the storage root it closes the activity instead. Going from root/Movies/Trips to root/Movies
     * adds a ".." row, while going from root/Movies to root does not.
     */
    public void navigateUp(){
        if (getUserVisibleHint()) {
            if (!currentDir.getPath().equals(Environment.getExternalStorageDirectory() + "")) {
                File tmpDir = new File(currentDir.getParent());
                currentDir = tmpDir;
                File[] filesList = currentDir.listFiles();
                if (filesList == null) filesList = new File[0];
                files = new ArrayList<>();
                if (!tmpDir.getPath().equals(Environment.getExternalStorageDirectory() + ""))
                    files.add(new File("..")); // push back button
                for (int i = 0; i < filesList.length; i++) {
                    if (!filesList[i].isDirectory()) {
                        if (!isVideoFile(filesList[i]))
                            continue;
                    }
                    files.add(filesList[i]);
                }
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File object1, File object2) {
                        if (object1.getPath().equals(".."))
                            return -1;
                        if (object2.getPath().equals(".."))
                            return 1;
                        int t1 = object1.isDirectory() ? 1 : 0;
                        int t2 = object2.isDirectory() ? 1 : 0;
                        if (t2 - t1 == 0)
                            return object1.getName().compareTo(object2.getName());
                        else
                            return t1 - t2;
                    }
                });
                // The adapter keeps the list it was built with, so showing the new list needs a
                // new adapter.
                recyclerView.setAdapter(new FileAdapter(files));
            } else {
                getActivity().finish();
            }
        }
    }
    /**
     * Case-insensitive suffix test on the file name: "CLIP.MP4" matches, "clip.mp4.part" does not.
     * ".rm" and ".rmvb" are both listed because a name ending in ".rmvb" does not end with ".rm".
     */
    public boolean isVideoFile(File file) {
        return file.getName().toLowerCase().endsWith(".mp4")
                || file.getName().toLowerCase().endsWith(".mov")
                || file.getName().toLowerCase().endsWith(".flv")
                || file.getName().toLowerCase().endsWith(".blv")
                || file.getName().toLowerCase().endsWith(".avi")
                || file.getName().toLowerCase().endsWith(".3gp")
                || file.getName().toLowerCase().endsWith(".mkv")
                || file.getName().toLowerCase().endsWith(".m4v")
                || file.getName().toLowerCase().endsWith(".rm")
                || file.getName().toLowerCase().endsWith(".rmvb")
                || file.getName().toLowerCase().endsWith(".wma")
                || file.getName().toLowerCase().endsWith(".webm")
                ;
    }
    /**
     * Shows one row per entry of the list it was built with, each with a folder or video icon and
     * the entry's name.
     */
    class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
        List<File> files;

        public FileAdapter(List<File> files) {
            this.files = files;
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public FileAdapter.FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.fragment_item_picker, parent, false);

            return new FileAdapter.FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FileAdapter.FileViewHolder filesViewHolder, int pos) {
            final File file = files.get(pos);

            // The row's click listener reads this field when tapped, so it must follow each
            // rebinding to the entry now shown.
            filesViewHolder.file = file;
            // The ".." placeholder is checked before the directory test and gets the folder icon
            // and its literal name.
            if (file.getPath().equals("..")) {
                filesViewHolder.icon.setBackgroundResource(R.drawable.folder);
                filesViewHolder.nameView.setText("..");
            } else {
                int resID;
                if (file.isDirectory()) {
                    resID = R.drawable.folder;
                    filesViewHolder.icon.setBackgroundResource(resID);
                } else {
                    resID = R.drawable.video;
                    filesViewHolder.icon.setBackgroundResource(resID);
                }
                filesViewHolder.nameView.setText(file.getName());
            }
        }

        /**
         * Holds one row's views; its click listener is attached once here and acts on whatever
         * file the row is bound to at tap time.
         */
        class FileViewHolder extends RecyclerView.ViewHolder {
            File file;
            TextView nameView;
            AppCompatImageView icon;
            LinearLayout itemLayout;
            public FileViewHolder(View itemView) {
                super(itemView);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ".." is resolved at tap time to the parent of the folder shown, and it
                        // overwrites the row's file so the folder branch below handles it.
                        if (file.getPath().equals("..")) {
                            file = new File(currentDir.getParent());
                        }
                        // A folder becomes currentDir, and its listing is rebuilt the same way as
                        // in onCreateView and navigateUp, with ".." added unless the folder is the
                        // storage root.
                        if (file.isDirectory()) {
                            currentDir = file;
                            File[] filesList = currentDir.listFiles();
                            if (filesList == null) filesList = new File[0];
                            videoPickerLocal.this.files = new ArrayList<>();
                            if (!file.getPath().equals(Environment.getExternalStorageDirectory() + ""))
                                videoPickerLocal.this.files.add(new File("..")); // push back button
                            for (int i = 0; i < filesList.length; i++) {
                                if (!filesList[i].isDirectory()) {
                                    if (!isVideoFile(filesList[i]))
                                        continue;
                                }
                                videoPickerLocal.this.files.add(filesList[i]);
                            }
                            Collections.sort(videoPickerLocal.this.files, new Comparator<File>() {
                                @Override
                                public int compare(File object1, File object2) {
                                    if (object1.getPath().equals(".."))
                                        return -1;
                                    if (object2.getPath().equals(".."))
                                        return 1;
                                    int t1 = object1.isDirectory() ? 1 : 0;
                                    int t2 = object2.isDirectory() ? 1 : 0;
                                    if (t2 - t1 == 0)
                                        return object1.getName().compareTo(object2.getName());
                                    else
                                        return t1 - t2;
                                }
                            });
                            recyclerView.setAdapter(new FileAdapter(videoPickerLocal.this.files));
                        } else {    // go back to previous activity and send back the selected video path
                            // Hands the chosen file's path back under the "path" extra with result
                            // code 8979, then closes the activity so its caller receives it.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("path", file.getPath());
                            getActivity().setResult(8979, returnIntent);
                            getActivity().finish();
                        }



                    }
                });
                icon = (AppCompatImageView) itemView.findViewById(R.id.filePickerIcon);
                nameView = (TextView) itemView.findViewById(R.id.filePickerName);
            }
        }
    }
}
