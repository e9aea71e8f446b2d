package capture

/**
 * A photo being taken into [photoFilePath], and what to do when it is taken or cancelled.
 */
class PhotoCaptureSession(val photoFilePath: String, val onCancelled: () -> Unit, val onPhotoTaken: (String) -> Unit)
