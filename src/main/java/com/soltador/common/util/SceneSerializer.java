/*
 * Saves and loads a Node scene graph with Java object serialization. A scene goes either to a
 * named ".scene" file in the app's private files directory, or to a given File or stream. The
 * String and File overloads open a stream and delegate to the stream overloads, which wrap it in
 * an Object stream and close both when done.
 */
package com.soltador.common.util;

import android.content.Context;
import android.util.Log;

import com.soltador.opengllib.spatial.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SceneSerializer {
    private Context context;

    public SceneSerializer(Context context) {
        this.context = context;
        Log.d("SceneSerializer", "File directory: " + this.context.getFilesDir().toString());
    }

    public Node readScene(String name) throws IOException, ClassNotFoundException {
        // openFileInput returns a FileInputStream, so this call resolves to the FileInputStream
        // overload. A missing file surfaces as an IOException.
        return ( readScene(context.openFileInput(name + ".scene")) );
    }

    public Node readScene(FileInputStream input) throws IOException, ClassNotFoundException {
        ObjectInputStream inputStream = new ObjectInputStream(input);
        // The cast throws ClassCastException if the stored object is not a Node.
        Node result = (Node) inputStream.readObject();
        inputStream.close();
        input.close();
        return result;
    }

    public Node readScene(InputStream input) throws IOException, ClassNotFoundException {
        ObjectInputStream inputStream = new ObjectInputStream(input);
        Node result = (Node) inputStream.readObject();
        inputStream.close();
        input.close();
        return result;
    }

    public void writeScene(Node scene, String name) throws IOException {
        // MODE_PRIVATE without append replaces any existing file of the same name.
        FileOutputStream outFile = context.openFileOutput(name + ".scene", Context.MODE_PRIVATE);
        writeScene(scene, outFile);
    }

    public void writeScene(Node scene, File file) throws IOException {
        FileOutputStream outFile = new FileOutputStream(file);
        writeScene(scene, outFile);
    }

    public void writeScene(Node scene, FileOutputStream outFile) throws IOException {
        ObjectOutputStream outputStream = new ObjectOutputStream(outFile);
        outputStream.writeObject(scene);
        // Closing the object stream also closes outFile, so callers must not write to it
        // afterwards.
        outputStream.close();
    }

}
