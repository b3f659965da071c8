/*
 * Wraps a File in Glide's SimpleResource so a loaded file can pass through Glide as a resource.
 */
package app.glide.file;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

public class FileResource extends SimpleResource<File> {
    public FileResource(File file) {
        super(file);
    }
}
