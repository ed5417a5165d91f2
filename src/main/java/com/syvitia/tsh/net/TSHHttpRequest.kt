/*
 * Sends HTTP requests over HttpURLConnection on the calling thread: a url-encoded form POST, a
 * multipart POST whose images are recompressed until they fit a size limit, and a GET with a query
 * string. Each public request reports progress, the raw response bytes or an exception to a
 * ResponseListener. The setters store the sample size, quality and user agent that later requests
 * read, so call them before a request. The two POST methods keep their connection in a shared
 * field that disconnect closes.
 */
package com.syvitia.tsh.net

import tsh.sdk.core.util.UrlEncoder
import tsh.sdk.core.net.UploadFile
import tsh.sdk.core.net.ResponseListener

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL

class TSHHttpRequest {
    /**
     * Set by postForm and postMultipart through openConnection2 so that disconnect can close it.
     * get uses its own local connection, which this field never holds.
     */
    private var connection: HttpURLConnection? = null
    /**
     * Starting decode sample size for compressImage, read when postMultipart runs. Each retry adds
     * one to it.
     */
    private var sampleSize = 0
    /**
     * Quality handed to Bitmap.compress on every attempt. It stays fixed while only the sample
     * size grows.
     */
    private var quality = 0
    /**
     * Sent as User-Agent by all three request methods, but only when it is non-empty.
     */
    private var userAgent = ""

    companion object {
        private var logTag = "TSHHttpClient"
        private var lineEnd = "\r\n"
        private var boundaryPrefix = "--"
        /**
         * The Content-Type header and every part delimiter share this value, so both must use the
         * same string. Each part starts with "--" plus this value, and the body ends with "--"
         * plus it plus "--".
         */
        private var boundary = "-----igg---tsh"

        const val multipartFormType = "multipart/form-data"
        const val jsonType = "application/json"
        const val contentTypeHeader = "Content-Type"
    }

    fun setSampleSize(size: Int){
        sampleSize = size
    }

    fun setQuality(quality: Int){
        this.quality = quality
    }

    fun setUserAgent(ua: String){
        this.userAgent = ua
    }

    /**
     * Exceptions anywhere in opening, writing or reading end in onError rather than propagating. A
     * non-200 status also reaches onError, through handleResponse.
     */
    fun postForm(url: String, headers: Map<String, String>?, formParams: Map<String, String>?, responseListener: ResponseListener) {
        try {
            connection = openConnection2(
                url, "Keep-Alive", "no-cache", "application/x-www-form-urlencoded",
                headers
            )

            // The response is read only after the whole body has been written and flushed.
            writeFormParams(DataOutputStream(connection?.outputStream), formParams, responseListener)
            handleResponse(connection!!, responseListener)
        } catch (e: Exception) {
            e.printStackTrace()
            responseListener.onError(e)
        }
    }

    /**
     * 1.opening request connection
     */
    private fun openConnection2(url: String, connection: String, cacheControl: String, contentType: String, headers: Map<String, String>?): HttpURLConnection {
        // Replaces the stored connection on each call, so after a later request disconnect reaches
        // only the newer one.
        this.connection = URL(url).openConnection() as HttpURLConnection
        this.connection?.useCaches = false
        this.connection?.doOutput = true
        this.connection?.doInput = true
        this.connection?.setRequestProperty("Connection", connection)
        this.connection?.setRequestProperty("Cache-Control", cacheControl)
        this.connection?.setRequestProperty("Content-Type", contentType)
        if(!TextUtils.isEmpty(userAgent)){
            this.connection?.setRequestProperty("User-Agent", userAgent)
        }
        // Caller headers are applied last, so they override the Connection, Cache-Control,
        // Content-Type and User-Agent values above when a key matches.
        if(headers!=null && headers.isNotEmpty()){
            for (key in headers.keys){
                this.connection?.setRequestProperty(key, headers[key])
            }
        }

        return this.connection!!
    }

    /**
     * Joins pairs as key=value with & between them, passing values through UrlEncoder while
     * writing keys unchanged. A null or empty map yields an empty string.
     */
    private fun encodeParams(params: Map<String, String>?): String {
        val builder = StringBuilder("")
        if (params != null && params.isNotEmpty()) {
            for (key in params.keys) {
                builder.append(key)
                builder.append("=")
                builder.append(UrlEncoder.encode(params[key]))
                builder.append("&")
            }
        }
        // Drops the trailing & left by the last pair. This is skipped when nothing was appended.
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
        }
        return builder.toString()
    }

    /**
     * Progress jumps straight from 0 to 100, since the body is written as one string.
     */
    private fun writeFormParams(stream: DataOutputStream, params: Map<String, String>?, responseListener: ResponseListener) {
        responseListener.onProgress(0f)
        val printWriter = PrintWriter(stream)
        printWriter.print(encodeParams(params))
        // Flushing moves the text from the PrintWriter buffer into the connection before the
        // response is read.
        printWriter.flush()
        responseListener.onProgress(100f)
    }

    private fun writeMultipartFormData(
        context: Context,
        stream: DataOutputStream,
        formFields: Map<String, String>?,
        fileParts: Map<String, UploadFile>?,
        maxSizeKb: Int,
        responseListener: ResponseListener
    ) {
        var progress = 0.0f
        responseListener.onProgress(progress)


        // Each text field becomes one part: delimiter line, Content-Disposition header, blank
        // line, value bytes, then a line end.
        if (formFields != null && formFields.isNotEmpty()) {
            for (key in formFields.keys) {
                stream.writeBytes(boundaryPrefix + boundary + lineEnd)
                stream.writeBytes("Content-Disposition: form-data; name=\"$key\"" + lineEnd)
                stream.writeBytes(lineEnd)
                stream.write(formFields[key]?.toByteArray())
                stream.writeBytes(lineEnd)
            }
        }

        // 预留10%空间给文本字段
        progress = 10.0f
        // Text fields count as the first 10 percent, whatever their size.
        responseListener.onProgress(progress)


        if (fileParts != null && fileParts.isNotEmpty()) {
            // 每个文件部分预留90%/文件数量
            val preFileOccupy = 90.0f / fileParts.size
            for (key in fileParts.keys) {
                stream.writeBytes(boundaryPrefix + boundary + lineEnd)
                // 如果是文件，出现两个参数，name:表单提交的input中的name值，filename:文件名
                stream.writeBytes("Content-Disposition: form-data; name=\"$key\";filename=\"${fileParts[key]?.fileName()}\"" + lineEnd)
                stream.writeBytes(lineEnd)

                // 获取文件流
                val fileInputStream = compressImage(context, fileParts[key]?.filePath(), fileParts[key]?.uri(), maxSizeKb, sampleSize, quality)
                // On a ByteArrayInputStream, available() returns the full remaining length, so it
                // serves as this part's total for the progress fraction.
                val totalSize = fileInputStream.available()
                var tempBytes = 0
                var size = 0
                var bytes = ByteArray(2048)

                // 写文件二进制流
                while (fileInputStream.read(bytes).also { size = it } != -1) {
                    stream.write(bytes, 0, size)
                    tempBytes += size
                    Log.i(logTag, "$progress = ${progress} + $preFileOccupy * ($tempBytes * 1.0f / $totalSize)")
                    progress = (preFileOccupy * (tempBytes * 1.0f / totalSize) + 10.0f)
                    responseListener.onProgress(progress)
                }
                fileInputStream.close()
                stream.writeBytes(lineEnd)
            }
        }
        // 写结束标识
        stream.writeBytes(boundaryPrefix+ boundary + boundaryPrefix + lineEnd)
        stream.flush()
        responseListener.onProgress(100f)
    }

    /**
     * Decodes the image at uri and recompresses it, adding one to the sample size per pass until
     * the output is at most maxSizeKb kilobytes. A null fileName or an undecodable image throws,
     * and postMultipart turns that into onError.
     */
    private fun compressImage(context: Context, fileName: String?, uri: String?, maxSizeKb: Int, inSampleSize: Int, compressQuality: Int): ByteArrayInputStream {
        Log.i(logTag, "compressImage start...")
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = false
        options.inSampleSize = 1 // 默认像素压缩比例
        var compressFormat = Bitmap.CompressFormat.JPEG
        when {
            (fileName ?: throw NullPointerException()).endsWith("jpg") -> compressFormat = Bitmap.CompressFormat.JPEG
            fileName.endsWith("jpeg") -> compressFormat = Bitmap.CompressFormat.JPEG
            fileName.endsWith("png") -> compressFormat = Bitmap.CompressFormat.JPEG
        }
        val baos = ByteArrayOutputStream()
        var i = inSampleSize
        do{
            // Clearing keeps only the latest attempt's bytes, so the size check and the returned
            // stream see a single image.
            baos.reset()// 重置baos即清空baos
            options.inSampleSize = i
            Log.i(logTag, "inSampleSize:${options.inSampleSize}")
            Log.i(logTag, "quality:$compressQuality")
            // 按当前采样率解码图片
            val tag = context.contentResolver.openInputStream(Uri.parse(uri)).use {
                BitmapFactory.decodeStream(it, null, options)
            } ?: throw NullPointerException()
            tag.compress(compressFormat, compressQuality, baos)
            Log.i(logTag, "bitmap size:${baos.toByteArray().size / 1024}")
            i++
        } while (baos.toByteArray().size / 1024 > maxSizeKb)

        val byteArrayInputStream = ByteArrayInputStream(baos.toByteArray())
        Log.i(logTag, "compressImage end...")
        return byteArrayInputStream
    }

    fun postMultipart(
        context: Context,
        url: String,
        headers: Map<String, String>?,
        formFields: Map<String, String>?,
        fileParts: Map<String, UploadFile>?,
        maxSizeKb: Int,
        responseListener: ResponseListener
    ) {
        try {
            // The boundary is declared in the header so the server can split the body written
            // below.
            connection = openConnection2(
                url, "Keep-Alive", "no-cache",
                "$multipartFormType;boundary=$boundary",
                headers
            )

            // Image compression runs inside this write, after the connection is opened.
            writeMultipartFormData(context, DataOutputStream(connection?.outputStream), formFields, fileParts, maxSizeKb, responseListener)
            handleResponse(connection!!, responseListener)
        } catch (e: Exception) {
            e.printStackTrace()
            responseListener.onError(e)
        }
    }

    /**
     * Builds ?k=v&k=v from the query with encoded values, appends it to url and sends the request.
     * Nothing is written to the body, so the default GET method applies.
     */
    fun get(url: String, headers: Map<String, String>?, query: Map<String, String>?, responseListener: ResponseListener){
        try {
            val builder = StringBuilder("")
            if (query != null && query.isNotEmpty()) {
                builder.append("?")
                for (key in query.keys) {
                    builder.append(key)
                    builder.append("=")
                    builder.append(UrlEncoder.encode(query[key]))
                    builder.append("&")
                }
                // Removes the trailing & after the last pair.
                if(builder.length > 1){
                    builder.deleteCharAt(builder.length - 1)
                }
            }

            // The query string is appended directly, so url should not already contain one.
            val con = URL(url+builder.toString()).openConnection() as HttpURLConnection
            // 补充请求头部
            if(headers!=null && headers.isNotEmpty()){
                for (key in headers.keys){
                    con.setRequestProperty(key, headers[key])
                }

            }
            if(!TextUtils.isEmpty(userAgent)){
                con.setRequestProperty("User-Agent", userAgent)
            }
            con.connect()
            handleResponse(con, responseListener)
        } catch (e: Exception) {
            e.printStackTrace()
            responseListener.onError(e)
        }
    }

    /**
     * Only HTTP 200 counts as success. Any other code, such as 201 or 404, reaches onError with a
     * generic exception, and the body is not read.
     */
    private fun handleResponse(connection: HttpURLConnection, responseListener: ResponseListener) {
        val responseCode = connection.responseCode
        Log.e(logTag, "post responseCode:$responseCode")
        if (responseCode == HttpURLConnection.HTTP_OK) {
            // The whole body is buffered in memory before onSuccess receives it.
            responseListener.onSuccess(readStream(connection.inputStream))
        } else {
            responseListener.onError(java.lang.Exception("NetWork error!"))
        }
    }

    @Throws(Exception::class)
    private fun readStream(inputStream: InputStream): ByteArray {
        val bout = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len = -1
        while (inputStream.read(buffer).also { len = it } != -1) {
            bout.write(buffer, 0, len)
        }
        bout.close()
        inputStream.close()
        return bout.toByteArray()
    }

    /**
     * Closes the connection left by the most recent POST. It does nothing for get requests or when
     * no POST has run.
     */
    fun disconnect() {
        connection?.disconnect()
    }
}
