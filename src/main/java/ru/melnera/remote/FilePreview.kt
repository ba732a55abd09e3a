package ru.melnera.remote

import android.graphics.Bitmap

/** Предпросмотр файла: либо картинка, либо текст. Ровно одно из [image]/[text] != null. */
data class FilePreview(val name: String, val text: String?, val image: Bitmap?)
