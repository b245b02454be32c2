/*
 * Signs the bytes of the fixed string "timestamp" with TimeStamp, verifies the produced bytes with
 * the same object, then reads the sign time and hash value from it, printing each step. The
 * getters are called only after verifyTimeStamp, and any exception skips the remaining steps,
 * prints only its message, and falls through to the final end line.
 */
package security.crypto.demo;

import java.util.Date;

import org.bouncycastle.util.encoders.Base64;

import security.crypto.protocol.TimeStamp;

public class TimeStampDemo {

    public static void main(String args[]){
        
        System.out.println("timestamp demo begin");
    TimeStamp timer = new TimeStamp();
    
    try {
    System.out.println(new StringBuffer("sign timestamp ...    ").append(new Date().getTime()).toString());
    byte[] signedData = timer.signTimeStamp("timestamp".getBytes());
        System.out.println(new StringBuffer("sign timestamp ... ok  size[").append(signedData.length).append(" Bytes]").toString());
        // The signed output is binary, so it is base64-encoded before being printed as text.
        System.out.println(new StringBuffer("sign timestamp ... ok ").append(new String(Base64.encode(signedData))).toString());

        System.out.println("verify timestamp ... ");
        timer.verifyTimeStamp(signedData);
        System.out.println("verify timestamp ...ok ");
        
        System.out.println("get time of timestamp ... ");
        String time = timer.getSignTime();
        if (time != null)
            System.out.println(new StringBuffer("get time of timestamp ... ok time[").append(time).append("]").toString());
        else
        System.out.println("get time of timestamp ... fail]");
        
        System.out.println("get hashvalue of timestamp ... ");
        byte[] hashValue = timer.getHashValue();
        if (hashValue != null)
            System.out.println(new StringBuffer("get hashvalue of timestamp ... ok value[").append(new String(hashValue)).append("]").toString());
        else
        System.out.println("get hashvalue of timestamp ... fail]");
        
    }   catch (Exception e) {
        System.out.println(e.getMessage());
    } 
        
        System.out.println("timestamp demo end");
    
    }
    
}
