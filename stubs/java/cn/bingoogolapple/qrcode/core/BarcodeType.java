// Stand-in for the QR-scanning library's barcode kinds (cn.bingoogolapple.qrcode).
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    TWO_DIMENSION
}
