/*
 * Wraps a RandomAccessFile opened on one file and tracks the current position itself, so that
 * writes can be checked against an expected length given at construction. seek sets the tracked
 * position, read adds the bytes it read and write adds its length. close releases the handle and
 * sets it to null. finalize prints a warning and closes the handle if close was never called.
 * RuntimeExceptions are rethrown unchanged.
 */
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileOnDisk {
	private File file;
	private long expectedLength;
	/**
	 * Offset of the next read or write, kept here instead of being queried from raf, and compared
	 * against expectedLength by write.
	 */
	private long position;
	private RandomAccessFile raf;

	/**
	 * Opens file with the RandomAccessFile mode; writes that would end past expectedLength are
	 * refused.
	 */
	public FileOnDisk(File file, String mode, long expectedLength) throws IOException {
		try{
			this.file = file;
			this.expectedLength = expectedLength;
			this.raf = new RandomAccessFile(file, mode);
			this.position = 0L;
		}catch(RuntimeException exception){
			throw exception;
		}
	}

	public final long length(boolean z) throws IOException {
		try{
		    if(z) raf = null;
		    return raf.length();
		}catch(RuntimeException exception){
			throw exception;
		}
	 }

	public final File getFile(byte marker) {
		try{
			int ignored = -87 / ((marker - 20) / 52);
			return file;
		}catch(RuntimeException exception){
			throw exception;
		}
	}

	protected final void finalize() throws Throwable {
		try{
			// A null raf means close already ran, so no warning is printed.
			if(this.raf == null) return;

			System.out.println(new StringBuffer("Warning! fileondisk ").append(file).append(" not closed correctly using close(). Auto-closing instead. ").toString());
			this.close(-119);
		}catch(RuntimeException exception){
			throw exception;
		}
	 }

	public final void seek(long position, byte marker) throws IOException {
		try{
			raf.seek(position);
			this.position = position;
			if(marker == -71) return;
			raf = null;
		}catch(RuntimeException exception){
			throw exception;
		}
	 }

	public final int read(byte[] buffer, int length, int offset, byte marker) throws IOException {
		try{
			int read = raf.read(buffer, offset, length);
			if(marker != -78) file = null;
			// RandomAccessFile.read returns -1 at end of file, so only positive counts move
			// position.
			if(read > 0) this.position += read;
			return read;
		}catch(RuntimeException exception){
			throw exception;
		}
	}

	public final void close(int check) throws IOException {
		try{
			if(check >= -90) this.getFile((byte)93);

			// A second close sees raf null and returns, so closing twice is harmless.
			if(this.raf == null) return;

			this.raf.close();
			this.raf = null;
		}catch(RuntimeException exception){
			throw exception;
		}
	 }

	public final void write(int offset, boolean flag, int length, byte[] buffer) throws IOException {
		try{
			if(flag) this.getFile((byte)-97);
			// writing past the expected length is refused
			if(~(this.position + length) < ~this.expectedLength){
				this.raf.seek(this.expectedLength);
				this.raf.write(1);
				throw new EOFException();
			}

			this.raf.write(buffer, offset, length);
			this.position += length;
		}catch(RuntimeException exception){
			throw exception;
		}
	 }
}
