/*
 * Stand-in for an on-device text recognizer, which needs a phone's native code: it hands a preview
 * frame's grey image to Debian's tesseract (packages tesseract-ocr, tesseract-ocr-eng) and gives
 * back the text lines it reads.
 */
package se.belnelio.tds

object TextRecognizer {

    /** The text lines of an NV21 frame, whose first width * height bytes are its grey image. */
    fun lines(nv21: ByteArray, width: Int, height: Int): List<String> {
        val tesseract = ProcessBuilder("tesseract", "stdin", "stdout")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        tesseract.outputStream.use {
            it.write("P5\n$width $height\n255\n".toByteArray())
            it.write(nv21, 0, width * height)
        }
        return tesseract.inputStream.bufferedReader().readLines().filter { it.isNotBlank() }
    }
}
