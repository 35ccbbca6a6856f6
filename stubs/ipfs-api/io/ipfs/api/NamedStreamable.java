/*
 * Stand-in for the Java IPFS HTTP client's NamedStreamable (stubs/, see README): a named stream
 * of known length that IPFS.add uploads.
 */
package io.ipfs.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface NamedStreamable {

    String getName();

    long length();

    InputStream getInputStream() throws IOException;

    /**
     * Directories are not walked here, unlike the real FileWrapper, which also lists a directory's
     * children.
     */
    class FileWrapper implements NamedStreamable {
        private final File source;

        public FileWrapper(File source) {
            this.source = source;
        }

        @Override
        public String getName() {
            return source.getName();
        }

        @Override
        public long length() {
            return source.length();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new FileInputStream(source);
        }
    }
}
