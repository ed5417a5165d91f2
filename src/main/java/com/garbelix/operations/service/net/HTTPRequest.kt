/*
 * Performs blocking HTTP requests over HttpURLConnection and reports each outcome through listener
 * callbacks instead of return values. It covers a GET with an encoded query string, a URL-encoded
 * form POST, a multipart POST of JPEG-recompressed images, and a chunked multipart upload of one
 * file in 5 MiB parts with one connection per part. POST connections come from
 * createPostConnection, which also remembers the latest one so that cancel can disconnect it. Both
 * multipart paths write the same boundary framing by hand, and every path except the chunked one
 * ends in processReponse, which reads the body only on HTTP 200. Images are shrunk by
 * compressImage: it picks a sample size from the source dimensions, applies the EXIF rotation,
 * then lowers JPEG quality in steps of 5 until the result fits maxSize.
 */
package com.garbelix.operations.service.net

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.garbelix.operations.helper.GeneralResponse
import com.garbelix.operations.utils.IO
import com.garbelix.util.LogUtils
import com.garbelix.operations.utils.encode
import com.garbelix.photoselector.util.PhotoSelectorHelper
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.HashMap
import org.json.JSONObject

/**
 * 操作HTTP请求
 */
class HTTPRequest {
    /**
     * 取消正在进行的请求
     */
    @Throws(Exception::class)
    fun cancel() {
        // Only the connection stored by createPostConnection is reached here, so this affects the
        // most recent POST or upload part. GET requests keep their connection local and are not
        // reached, and nothing happens while no POST has run.
        connection?.disconnect()
    }

    /**
     * Builds the query by appending '?' and key=value pairs joined by '&' directly to url, with
     * each value passed through encode(). Any exception, including a failed connect, goes to
     * onFailure rather than being thrown.
     */
    fun get(
        url: String,
        headers: Map<String, String>?,
        params: Map<String, String>?,
        responseListener: HTTPResponseListener
    ) {
        try {
            val dataStr = StringBuilder("")
            if (params != null && params.isNotEmpty()) {
                dataStr.append("?")
                for (key in params.keys) {
                    dataStr.append(key)
                    dataStr.append("=")
                    dataStr.append(params[key].encode())
                    dataStr.append("&")
                }
                // The loop leaves one trailing '&', and removing it turns '?a=1&b=2&' into
                // '?a=1&b=2'. The check always holds here because at least one pair was added.
                if (dataStr.length > 1) {
                    dataStr.deleteCharAt(dataStr.length - 1)
                }
            }

            val getUrl = URL(url + dataStr)
            LogUtils.d(TAG, "url:$getUrl")
            val conn = getUrl.openConnection() as HttpURLConnection
            if (headers != null && headers.isNotEmpty()) {
                for (key in headers.keys) {
                    conn.setRequestProperty(key, headers[key])
                }
            }
            // This is set after the caller's headers, so a non-empty ua replaces any User-Agent
            // the caller passed. createPostConnection uses the opposite order and applies caller
            // headers last.
            if (!TextUtils.isEmpty(ua)) {
                conn.setRequestProperty("User-Agent", ua)
            }

            LogUtils.d(TAG, "request:" + conn.url)
            conn.connect()
            processReponse(conn, responseListener)
        } catch (e: Exception) {
            e.printStackTrace()
            responseListener.onFailure(e)
        }
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body. writeFormData reports progress 0
     * and 95, then processReponse reports 100 before the result callback.
     */
    fun post(
        url: String,
        headers: Map<String, String>?,
        params: Map<String, String>?,
        responseListener: HTTPResponseListener
    ) {
        try {
            LogUtils.d(TAG, "url:$url")
            val conn = createPostConnection(
                url, "Keep-Alive", "no-cache", "application/x-www-form-urlencoded", headers
            )
            // Obtaining outputStream starts the request, so every header has to be set in
            // createPostConnection before this point.
            val out = DataOutputStream(conn.outputStream)
            writeFormData(out, params, responseListener)
            processReponse(conn, responseListener)
        } catch (e: Exception) {
            e.printStackTrace()
            responseListener.onFailure(e)
        }
    }

    private var inSampleSize = 0

    private var quality = 0

    /**
     * 设置图片质量
     *
     * @param quality 图片压缩质量
     */
    fun setQuality(quality: Int) {
        this.quality = quality
    }


    fun setInSampleSize(inSampleSize: Int) {
        this.inSampleSize = inSampleSize
    }

    /**
     * When this is empty, this class adds no User-Agent header.
     */
    private var ua = ""
    fun setUserAgent(ua: String) {
        this.ua = ua
    }

    /**
     * Only createPostConnection writes this and only cancel reads it, and each new POST connection
     * overwrites it.
     */
    private var connection: HttpURLConnection? = null

    /**
     * 上传文件(单文件)
     *
     * @param context
     * @param url
     * @param headers
     * @param params
     * @param dataFile
     * @param responseListener
     */
    fun post(
        context: Context,
        url: String,
        headers: Map<String, String>?,
        params: Map<String, String>?,
        dataFile: MultipartFormDataFile,
        responseListener: HTTPResponseForFilePartsUploadListener
    ) {
        // Uploads dataFile in parts of MAX_SIZE_OF_PART bytes, one multipart POST per part, in
        // order and on the calling thread. Each part repeats the caller's params and adds chunk
        // (the 0-based index) and chunks (the total). The loop stops at the first read, HTTP or
        // server error after calling onFailure once.
        try {
            val fileSize = dataFile.size
            val fileName = dataFile.name
            LogUtils.i(TAG, "fileSize:$fileSize")
            LogUtils.i(TAG, "fileName:$fileName")
            val localUrl = url
            val chunkSize = MAX_SIZE_OF_PART.toLong()
            // chunks is fileSize divided by the part size, rounded up. A 12 MiB file gives 2 full
            // parts plus a 2 MiB remainder, so 3 parts with indexes 0 to 2. An empty file gives 0
            // parts, so no request is sent and no callback fires.
            var chunks = fileSize / chunkSize
            if (fileSize % chunkSize != 0L) {
                chunks++
            }
            LogUtils.d(TAG, "partSize:$chunks")
            var index = 0L
            while (index < chunks) {
                // getPartData returns null once the read position is at or past the end of the
                // data. A fileSize larger than the readable data therefore ends the upload here
                // with onFailure, before any connection is opened for that part.
                val partData = getPartData(context, index.toInt(), dataFile)
                if (partData == null || partData.isEmpty()) {
                    responseListener.onFailure(Exception("read file error."))
                    return
                }
                LogUtils.d(TAG, "index:$index")
                val conn = createPostConnection(
                    localUrl, "Keep-Alive", "no-cache", CONTENT_TYPE_FORM_DATA_ROW,
                    headers
                )
                val out = DataOutputStream(conn.outputStream)

                // A fresh copy per part leaves the caller's map untouched, and chunk and chunks
                // overwrite any caller params with those names.
                val cloneParams: MutableMap<String, String?> = HashMap(params ?: emptyMap())
                cloneParams["chunk"] = index.toString()
                cloneParams["chunks"] = chunks.toString()
                //写入表单数据
                if (cloneParams.isNotEmpty()) {
                    // Each text field is framed as a boundary line, a Content-Disposition line, a
                    // blank line, then the value bytes followed by CRLF. The header's boundary
                    // parameter omits the leading '--' that is written here.
                    for (key in cloneParams.keys) {
                        out.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF)
                        out.writeBytes("Content-Disposition: form-data; name=\"$key\"$CRLF")
                        out.writeBytes(CRLF)
                        val buffer = cloneParams[key]
                        out.write(buffer?.toByteArray())
                        out.writeBytes(CRLF)
                    }
                }

                out.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF)
                // The file part is always named upload_filename, carries only this part's bytes
                // and has no Content-Type line.
                out.writeBytes("Content-Disposition: form-data; name=\"upload_filename\";filename=\"$fileName\"$CRLF")
                out.writeBytes(CRLF)
                out.write(partData, 0, partData.size)
                out.writeBytes(CRLF)

                // The closing boundary has '--' on both sides and ends the body. flush sends any
                // buffered bytes before the response code is requested.
                out.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF)
                out.flush()

                //检查响应数据
                var responseCode = conn.responseCode
                if (conn.responseCode > 299) {
                    LogUtils.e(TAG, "post responseCode:$responseCode, " + conn.responseMessage)
                }
                // Only 200 continues to the next part. Any other code, including other 2xx codes,
                // ends the upload with onFailure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    LogUtils.d(TAG, "response url:" + conn.url)
                    //得到返回的输入流
                    val inputStream = conn.inputStream
                    //将输入流写入bos
                    val bos = readStream(inputStream)
                    // The reply is decoded with the platform default charset and parsed by
                    // GeneralResponse.generator. The text from getData() must be a JSON object
                    // with a boolean chunks_done; otherwise JSONObject or getBoolean throws and
                    // the outer catch reports onFailure.
                    val charset = Charset.defaultCharset()
                    val responseData = String(bos, charset)
                    LogUtils.d(TAG, "responseData:$responseData")
                    val generalResponse = GeneralResponse.generator(responseData)
                    if (generalResponse.isSuccess()) {
                        //解析分片上传结果
                        val chunkObj = Chunk()
                        val jsonObject = JSONObject(generalResponse.getData())
                        // index and message are optional in the reply. The parsed index only feeds
                        // the log line below, and message is not read again in this method.
                        if (!jsonObject.isNull("index")) {
                            chunkObj.index = jsonObject.getInt("index")
                        }
                        if (!jsonObject.isNull("message")) {
                            val message = jsonObject.getString("message")
                            chunkObj.message = message
                        }
                        chunkObj.chunksDone = jsonObject.getBoolean("chunks_done")

                        //上传已完成
                        if (chunkObj.chunksDone!!) {
                            LogUtils.d(TAG, "upload finish")
                            responseListener.onPartFinish(index.toInt(), chunks.toInt())
                            responseListener.onResponse(responseData)
                        } else {
                            LogUtils.d(TAG, "upload part:" + chunkObj.index + " finish")
                            responseListener.onPartFinish(index.toInt(), chunks.toInt())
                        }
                    } else {
                        // A reply that GeneralResponse marks as unsuccessful stops the upload,
                        // with its error code in the exception message.
                        responseListener.onFailure(Exception("Response error:" + generalResponse.getError().code))
                        return
                    }
                } else {
                    responseListener.onFailure(Exception("NetWork error! response code:" + responseCode))
                    return
                }
                index++
            }
        } catch (e: Exception) {
            // Any exception, including connection, JSON and getPartData failures, ends the upload
            // and goes to onFailure. Parts already accepted by the server stay sent.
            LogUtils.e(TAG, "", e)
            responseListener.onFailure(e)
        }
    }

    /**
     * 上传文件（多文件）
     *
     * @param url
     * @param headers
     * @param params
     * @param files
     * @param responseListener
     */
    fun post(
        context: Context,
        url: String,
        headers: Map<String, String>?,
        params: Map<String, String>?,
        files: Map<String, MultipartFormDataFile>?,
        maxSize: Long, responseListener: HTTPResponseForFileUploadListener
    ) {
        // Sends params and every file in one multipart request, each file recompressed to JPEG no
        // larger than maxSize kilobytes. When writeMultipartFormData returns false because an
        // image cannot get under maxSize, the response is never read and only onFileException is
        // called.
        try {
            LogUtils.d(TAG, "url:$url")
            val conn = createPostConnection(
                url,
                "Keep-Alive", "no-cache", CONTENT_TYPE_FORM_DATA_ROW, headers
            )
            val out = DataOutputStream(conn.outputStream)
            if (writeMultipartFormData(context, out, params, files, maxSize, responseListener))
                processReponse(conn, responseListener)
        } catch (e: Exception) {
            e.printStackTrace()
            responseListener.onFailure(e)
        }
    }

    /**
     * 创建POST连接
     */
    private fun createPostConnection(
        url: String,
        connection: String,
        cacheControl: String,
        contentType: String,
        headers: Map<String, String>?
    ): HttpURLConnection {
        val postUrl = URL(url)

        LogUtils.d(TAG, "request post:$url")
        val conn = postUrl.openConnection() as HttpURLConnection
        // The connection is stored so cancel can disconnect it, and this happens before any bytes
        // are sent.
        this.connection = conn
        conn.useCaches = false
        conn.run {
            doOutput = true // 设置该连接是可以输出的
            doInput = true // 设置该连接是可以输入的
            // Both timeouts are 15 seconds. Caller headers below are applied last, and
            // setRequestProperty replaces an existing value, so a Content-Type in headers
            // overrides the default set here, including the multipart boundary type.
            connectTimeout = 15 * 1000
            readTimeout = 15 * 1000
            setRequestProperty("Connection", connection)
            setRequestProperty("Cache-Control", cacheControl)
            setRequestProperty(CONTENT_TYPE, contentType)
        }
        if (!TextUtils.isEmpty(ua)) {
            conn.setRequestProperty("User-Agent", ua)
        }
        if (headers != null && headers.isNotEmpty()) {
            for (key in headers.keys) {
                conn.setRequestProperty(key, headers[key])
            }
        }
        return conn
    }

    /**
     * 获取部分文件数据
     *
     * @param context
     * @param index 分片序号 （从0开始）
     * @param file
     * @return
     * @throws Exception
     */
    private fun getPartData(
        context: Context,
        index: Int,
        file: MultipartFormDataFile
    ): ByteArray? {
        // From API 29 (Android 10) on, the file is always read through its content URI. Before
        // that the path is read directly and the URI is only a fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getPartDataWithUri(context, index, file)
        }

        val dataFile = File(file.absolutePath)
        var raf: RandomAccessFile? = null
        // If the path cannot be opened, the URI read is tried instead. Its result is returned when
        // non-null; otherwise the original open error is rethrown.
        raf = try {
            RandomAccessFile(dataFile, "r")
        } catch (e: Exception) {
            val partData = getPartDataWithUri(context, index, file)
            if (partData != null) {
                return partData
            }
            throw e
        }

        try {
            // Part index i starts at byte i * MAX_SIZE_OF_PART, so index 2 seeks to 10 485 760.
            val seek = index * MAX_SIZE_OF_PART.toLong()
            raf.seek(seek)

            val buffer = ByteArray(MAX_SIZE_OF_PART)
            var readByte: Int
            // read returns -1 when the position is at or beyond the end, which gives null. A
            // shorter last part is copied into an array of exactly readByte bytes so the caller
            // sends only real data.
            readByte = raf.read(buffer)
            var buffer2: ByteArray? = null
            if (readByte != -1) {
                if (readByte == MAX_SIZE_OF_PART) {
                    buffer2 = buffer
                } else {
                    buffer2 = ByteArray(readByte)
                    System.arraycopy(buffer, 0, buffer2, 0, readByte)
                }
            }
            return buffer2
        } catch (e: Exception) {
            // A read error falls back to the URI in the same way as a failed open, and raf is
            // closed in finally on every path.
            val partData = getPartDataWithUri(context, index, file)
            return if (partData != null) {
                partData
            } else {
                throw e
            }
        } finally {
            raf.close()
        }
    }

    /**
     * 获取部分文件数据
     *
     * @param context
     * @param index 分片序号 （从0开始）
     * @param file
     * @return
     * @throws Exception
     */
    private fun getPartDataWithUri(
        context: Context,
        index: Int,
        file: MultipartFormDataFile
    ): ByteArray? {
        // file.uri must be non-null or !! throws a NullPointerException. When this is called from
        // getPartData's catch blocks, that exception reaches the caller in place of the earlier
        // file error.
        val fInStream = context.contentResolver.openInputStream(file.uri!!)
        val buffer = ByteArray(MAX_SIZE_OF_PART)
        if (fInStream != null) {
            fInStream.use {
                // The stream is positioned by skipping, not seeking, so all bytes before this part
                // are passed over on each call. A skip or read may move fewer bytes than asked, so
                // both repeat until the part's offset is reached and the part is full or the
                // stream ends.
                var toSkip = index * MAX_SIZE_OF_PART.toLong()
                while (toSkip > 0) {
                    var skipped = it.skip(toSkip)
                    if (skipped <= 0) {
                        // When skip makes no progress, reading one byte tells end of stream apart
                        // from a stall. At the end the skipping stops and the read below returns
                        // -1, giving null.
                        if (it.read() == -1) break
                        skipped = 1
                    }
                    toSkip -= skipped
                }
                var readByte: Int = it.read(buffer, 0, MAX_SIZE_OF_PART)
                while (readByte != -1 && readByte < MAX_SIZE_OF_PART) {
                    val more = it.read(buffer, readByte, MAX_SIZE_OF_PART - readByte)
                    if (more == -1) break
                    readByte += more
                }

                var buffer2: ByteArray? = null
                // Trimming works the same way as on the file path: a full part is returned as is,
                // a short last part is copied, and -1 at the part's start yields null.
                if (readByte != -1) {
                    if (readByte == MAX_SIZE_OF_PART) {
                        buffer2 = buffer
                    } else {
                        buffer2 = ByteArray(readByte)
                        System.arraycopy(buffer, 0, buffer2, 0, readByte)
                    }
                }
                return buffer2
            }
        } else {
            // openInputStream gave no stream, so there is no data to return for this part.
            return null
        }
    }


    /**
     * 检查响应数据
     *
     * @param conn
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun processReponse(conn: HttpURLConnection, listener: HTTPResponseListener) {
        // Asking for responseCode completes the request and waits for the status. Codes above 299
        // are only logged here.
        val responseCode = conn.responseCode
        if (conn.responseCode > 299) {
            LogUtils.e(
                TAG, "post responseCode:"
                        + responseCode + ", " + conn.responseMessage
            )
        }

        // Progress reaches 100 whatever the status, before onResponse or onFailure.
        listener.onProgress(100F)

        // Only exactly 200 counts as success. 201, 204 and every other code go to onFailure with a
        // generic message, and their body is not read.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            LogUtils.d(TAG, "response:" + conn.url)
            //得到返回的输入流
            val inputStream = conn.inputStream
            //将输入流写入bos
            val bos = readStream(inputStream)
            // The body is decoded with the platform default charset, whatever charset the server
            // declares.
            val responseData = String(bos, Charset.defaultCharset())
            listener.onResponse(responseData)
        } else {
            listener.onFailure(Exception("NetWork error!"))
        }
    }

    /**
     * 将输入流写入bos
     *
     * @param input
     * @return
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun readStream(input: InputStream): ByteArray {
        // Copies the whole stream in 1 KiB reads until -1, then closes input, so callers must not
        // use that stream afterwards.
        val buffer = ByteArray(1024)
        val bos = ByteArrayOutputStream()
        var len: Int
        while (input.read(buffer).also { len = it } != -1) {
            bos.write(buffer, 0, len)
        }
        bos.close()
        input.close()
        return bos.toByteArray()
    }

    /**
     * 表单数据转换
     *
     * @param data
     * @return
     */
    private fun transform(data: Map<String, String>?): String {
        // Produces key=value pairs joined by '&', with keys written unchanged and values passed
        // through encode(). For example, {a=1} first becomes 'a=1&', then 'a=1'.
        val buffer = StringBuilder("")
        if (data != null && data.isNotEmpty()) {
            for (key in data.keys) {
                buffer.append(key)
                buffer.append("=")
                buffer.append(data[key].encode())
                buffer.append("&")
            }
        }
        // A null or empty map leaves the buffer empty, and this check keeps deleteCharAt from
        // running on it, so the result is an empty string.
        if (buffer.isNotEmpty()) {
            buffer.deleteCharAt(buffer.length - 1)
        }
        return buffer.toString()
    }

    /**
     * 写表单数据
     *
     * @param out
     * @param data
     * @param listener
     * @throws IOException
     */
    @Throws(Exception::class)
    private fun writeFormData(
        out: DataOutputStream,
        data: Map<String, String>?,
        listener: HTTPResponseListener
    ) {
        // The body is written in one step, so progress jumps from 0 to 95, and processReponse
        // supplies the final 100.
        listener.onProgress(0F)

        // PrintWriter encodes with the platform default charset. flush is required because the
        // writer buffers and is never closed here.
        val pw = PrintWriter(out)
        pw.print(transform(data))
        pw.flush()

        listener.onProgress(95F)
    }

    @Throws(Exception::class)
    private fun writeMultipartFormData(
        context: Context,
        out: DataOutputStream, params: Map<String, String?>?, files: Map<String, MultipartFormDataFile>?,
        maxSize: Long, listener: HTTPResponseForFileUploadListener
    ): Boolean {
        // Returns true when the whole body, including the closing boundary, was written. It
        // returns false only after onFileException for the size-limit case, and other exceptions
        // propagate to post's catch.
        listener.onProgress(0F)
        //写入表单数据
        if (params != null && params.isNotEmpty()) {
            for (key in params.keys) {
                out.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF)
                out.writeBytes("Content-Disposition: form-data; name=\"$key\"$CRLF")
                out.writeBytes(CRLF)
                val buffer = params[key]
                out.write(buffer?.toByteArray())
                out.writeBytes(CRLF)
            }
        }

        // Text fields take the first 10 percent of progress, files share the next 85, and
        // processReponse adds the jump to 100.
        listener.onProgress(10F)

        if (files != null && files.isNotEmpty()) {
            // This is each file's share of progress. With 2 files the interval is 42.5, so halfway
            // through a file reports 10 + 0.5 * 42.5 = 31.25.
            val interval = 85F / files.size
            //写入文件信息
            for (key in files.keys) {
                val file = files[key]
                var fileName = file?.name
                // Every file is sent as JPEG, so '.jpeg' is appended unless the name already ends
                // with it: 'scan.png' becomes 'scan.png.jpeg'.
                if (fileName != null && !fileName.endsWith(".jpeg")) {
                    fileName = "$fileName.jpeg"
                }
                out.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF)
                out.writeBytes("Content-Disposition: form-data; name=\"$key\";filename=\"$fileName\"$CRLF")
                out.writeBytes("Content-Type: image/jpeg$CRLF")
                out.writeBytes(CRLF)

                try {
                    // absolutePath and uri must both be non-null or !! throws. That exception is
                    // rethrown below and reported as onFailure.
                    val result = compressImage(
                        context,
                        files[key]!!.absolutePath!!,
                        files[key]!!.uri!!,
                        maxSize
                    )
                    val inputStream = result.stream
                    // available() on the ByteArrayInputStream from compressImage gives the full
                    // compressed length, which serves as the progress denominator.
                    val bytes = inputStream!!.available()
                    val buffer = ByteArray(2048)
                    var count: Int
                    var readByte = 0
                    while (inputStream.read(buffer).also { count = it } != -1) {
                        out.write(buffer, 0, count)
                        readByte += count
                        listener.onProgress(10F + readByte * 1f / bytes * interval)
                    }
                    inputStream.close()
                    out.writeBytes(CRLF)
                } catch (e: Exception) {
                    // compressImage throws with exactly this message when even quality 5 is above
                    // maxSize. Only that case becomes onFileException and a false result, and the
                    // closing boundary is not written.
                    if ("37926" == e.message) {
                        listener.onFileException(e.message ?: "")
                        return false
                    } else {
                        throw e
                    }
                }

            }
        }

        // The closing boundary ends the multipart body. It is written once, after all fields and
        // files.
        out.writeBytes("$TWO_HYPHENS$BOUNDARY$TWO_HYPHENS$CRLF")
        out.flush()
        return true
    }

    companion object {

        private const val TAG = "HTTPRequest"

        /**
         * 换行符
          */
        private const val CRLF = "\r\n"
        private const val TWO_HYPHENS = "--"
        private const val BOUNDARY = "--------operationssdk"

        private const val CONTENT_TYPE = "Content-Type"

        private const val MULTIPART_FORM_DATA = "multipart/form-data"

        /**
         * Chooses the source by the URI's scheme. Any scheme starting with 'content' opens through
         * ContentResolver. Anything else, including a null scheme, opens filePath directly and
         * ignores uri, and FileInputStream throws if that path cannot be opened.
         */
        fun fileInputStreamProvider(context: Context, filePath: String, uri: Uri): InputStream? {
            val scheme = uri.scheme
            return if (scheme != null && scheme.startsWith("content")) {
                context.contentResolver.openInputStream(uri)
            } else {
                val file = File(filePath)
                FileInputStream(file)
            }
        }

        /**
         * 图片压缩结果实体类
         */
        class CompressImageResult {
            //压缩后的数据流
            var stream: InputStream? = null

            //文件大小
            var fileSize: Long = 0

            /**
             * 销毁
             */
            fun destroy() {
                // Closes the stream through IO.close. saveStreamToFile calls this itself, so the
                // result cannot be read again after saving.
                IO.close(stream)
            }

            /**
             * 保存图片到指定路径
             * @param fileName
             * @param directory
             * @return 图片路径
             */
            fun saveStreamToFile(fileName: String, directory: String): String? {
                // Copies the stream into directory/fileName, creating the directory if needed, and
                // returns the absolute path. It returns null when there is no stream, the
                // directory cannot be created, or an IOException occurs. The stream is closed in
                // finally whether the copy works or not, but not when the directory step fails.
                val inputStream = stream ?: return null
                //获取保存路径
                val outDir = File(directory)
                if (outDir.exists() || outDir.mkdirs()) {
                    val file = File(directory, fileName)
                    try {
                        FileOutputStream(file).use { out ->
                            val buffer = ByteArray(1024)
                            var len = 0
                            while (inputStream.read(buffer).also { len = it } != -1) {
                                out.write(buffer, 0, len)
                            }
                            // Returning from inside use still closes the output file and runs the
                            // finally below.
                            return file.absolutePath
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        destroy()
                    }
                }
                return null
            }
        }

        /**
         * The boundary parameter is BOUNDARY itself, and the body lines prefix it with TWO_HYPHENS
         * as multipart requires.
         */
        private const val CONTENT_TYPE_FORM_DATA_ROW =
            "$MULTIPART_FORM_DATA;boundary=$BOUNDARY"

        /**
         * 压缩图片
         * @param context
         * @param filePath
         * @param uri
         * @return
         */
        @Throws(Exception::class)
        fun compressImage(
            context: Context,
            filePath: String,
            uri: Uri,
            maxSize: Long
        ): CompressImageResult {
            // Decodes twice: the first pass reads only the bounds to pick inSampleSize, and the
            // second decodes the sampled bitmap. The bitmap is then rotated by the degree from
            // PhotoSelectorHelper.getExifDegree and JPEG-encoded.
            val result = CompressImageResult()

            LogUtils.i(TAG, "compressImage start...")
            LogUtils.d(TAG, "compressImage file path:$filePath")
            LogUtils.d(TAG, "compressImage file uri:$uri")

            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            var `is` = fileInputStreamProvider(context, filePath, uri)
            BitmapFactory.decodeStream(`is`, null, options)
            IO.close(`is`)
            LogUtils.d(TAG, "compressImage srcWidth:" + options.outWidth)
            LogUtils.d(TAG, "compressImage srcHeight:" + options.outHeight)
            val inSampleSize = computeInSampleSize(
                options.outWidth,
                options.outHeight
            )
            LogUtils.d(TAG, "compressImage computeInSampleSize:$inSampleSize")
            val options2 = BitmapFactory.Options()
            options2.inSampleSize = inSampleSize
            // A new stream is opened for the real decode because the bounds pass consumed the
            // first one.
            `is` = fileInputStreamProvider(context, filePath, uri)
            val tmpBitmap =
                BitmapFactory.decodeStream(`is`, null, options2)
            IO.close(`is`)
            LogUtils.d(TAG, "compressImage decode width:" + options2.outWidth)
            LogUtils.d(TAG, "compressImage decode height:" + options2.outHeight)
            var degree: Int = PhotoSelectorHelper.getExifDegree(context, uri)
            LogUtils.d(TAG, "compressImage rotate degree:$degree")
            val bitmap = rotateImage(tmpBitmap, degree)
            val baos = ByteArrayOutputStream()
            val format: Bitmap.CompressFormat
            format = Bitmap.CompressFormat.JPEG
            var success = true
            // Quality starts at 95 and drops by 5 while the encoded size exceeds maxSize, so at
            // most 19 encodings run, from 95 down to 5. If quality 5 is still too large, quality
            // reaches 0, the loop stops without encoding at 0, and the exception below is thrown.
            var quality = 95
            while (true) {
                baos.reset()
                LogUtils.d(TAG, "compressImage quality:$quality")
                bitmap?.compress(format, quality, baos)
                // Size is counted in whole KiB by integer division, so maxSize is in KiB. For
                // example, 300 000 bytes gives 292, which passes for a maxSize of 292.
                val size = baos.toByteArray().size / 1024.toLong()
                LogUtils.d(TAG, "compressImage bitmap size: $size")
                if (size > maxSize) {
                    quality -= 5
                    success = quality != 0
                } else {
                    result.fileSize = size
                    break
                }
                if (!success) break
            }
            if (!success) {
                //最低质量仍超过最大限制时抛出异常
                LogUtils.i(TAG, "bitmap is too large")
                // writeMultipartFormData matches this message text to tell this case apart from
                // other errors.
                throw Exception("37926")
            } else {
                // The stream holds a copy of the encoded bytes, so baos and the bitmaps can be
                // released before returning.
                result.stream = ByteArrayInputStream(baos.toByteArray())
                IO.close(baos)
                if (tmpBitmap != null) {
                    tmpBitmap.recycle()
                }
                if (bitmap != null) {
                    bitmap.recycle()
                }
            }
            LogUtils.i(TAG, "compressImage end...")
            return result
        }

        private fun rotateImage(bitmap: Bitmap?, degree: Int): Bitmap? {
            // Returns the input unchanged for 0 degrees. Otherwise it returns a new, filtered
            // bitmap rotated by degree, or null when the input is null, and the input bitmap is
            // not recycled here.
            if (degree == 0) {
                return bitmap
            }
            var returnBm: Bitmap? = null
            val m = Matrix()
            m.postRotate(degree.toFloat())
            if (bitmap != null) {
                returnBm = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    m,
                    true
                )
            }
            return returnBm
        }

        //根据长短边比例和长边长度计算采样率
        private fun computeInSampleSize(srcWidth: Int, srcHeight: Int): Int {
            // Odd sides are first rounded up to even, so 1663 becomes 1664 and falls into the next
            // bracket. The short-to-long ratio then picks the rule.
            var srcWidth = srcWidth
            var srcHeight = srcHeight
            if (srcWidth % 2 == 1) {
                srcWidth++
            }
            if (srcHeight % 2 == 1) {
                srcHeight++
            }
            val longSide =
                Math.max(srcWidth, srcHeight)
            val shortSide =
                Math.min(srcWidth, srcHeight)
            val scale =
                shortSide.toFloat() / longSide
            // Ratios above 0.5625 use fixed brackets by long side. For example, 4000x3000 gives 2,
            // 6000x4500 gives 4, and 12000x9000 gives 12000 / 1280 = 9.
            return if (scale <= 1 && scale > 0.5625) {
                when {
                    longSide < 1664 -> {
                        1
                    }
                    longSide < 4990 -> {
                        2
                    }
                    longSide in 4991..10239 -> {
                        4
                    }
                    longSide / 1280 == 0 -> {
                        1
                    }
                    else -> {
                        longSide / 1280
                    }
                }
            } else if (scale <= 0.5625 && scale > 0.5) {
                if (longSide / 1280 == 0) {
                    1
                } else {
                    longSide / 1280
                }
            } else {
                // longSide / (1280 / scale) equals shortSide / 1280, rounded up here. For example,
                // 9000x3000 gives ceil(2.34) = 3, and 3000x1000 gives 1.
                Math.ceil(longSide / (1280.0 / scale)).toInt()
            }
        }
    }

    /**
     * This is the part size for chunked uploads, 5 MiB or 5 242 880 bytes. getPartData and
     * getPartDataWithUri allocate a buffer of this size on every call.
     */
    private val MAX_SIZE_OF_PART = 5 * 1024 * 1024

    /**
     * Exposes the part size so callers can compute the part count the same way the chunked post
     * does.
     */
    fun getMAX_SIZE_OF_PART(): Int {
        return MAX_SIZE_OF_PART
    }
}
