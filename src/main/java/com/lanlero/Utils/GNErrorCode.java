/*
 * Defines integer result codes inside the GNVCRPC interface. Interface fields are implicitly
 * public static final, so callers use them as constants such as GNErrorCode.GNVCRPC.RFT_SUCCESS.
 */
package com.lanlero.Utils;

public class GNErrorCode {
    
    public interface GNVCRPC {  
        //TEST
        public final  int RFT_INIT_CHANNEL = 100;
        //Complete
        public final  int RFT_SUCCESS = 0;
        //Client error
        public final  int RFT_INVALID_PARAMETER 		 = 1;
        public final  int RFT_INVALID_PATH 			     = 2;
        public final  int RFT_CREATE_OPEN_SRVER 		 = 3;
        public final  int RFT_CREATE_OPEN_CLIENT 		 = 4;
        public final  int RFT_READ_WRITE_SERVER 	 	 = 5;
        public final  int RFT_READ_WRITE_CLIENT 		 = 6;
        public final  int RFT_CALL_API_SERVER 		     = 7;
        public final  int RFT_CALL_API_CLIENT 		     = 8;    
        public final  int RFT_DIRECTORY_SERVER 		     = 9;
        public final  int RFT_DIRECTORY_CLIENT 		     = 10;    
        public final  int RFT_TRANSFER_FOLDER 		     = 11; 
        public final  int RFT_USER_CANCEL 		         = 12;
        public final  int RFT_FILE_IS_EXISTING 		     = 13;
        public final  int RFT_NEW_FILE_NAME 		     = 14;
        public final  int RFT_CLOSE_SERVER 		         = 15;
        public final  int RFT_CLOSE_CLIENT 		         = 16;
        public final  int RFT_NEW_TEMP_FILE_CLIENT 		 = 17;
        /**
         * The numbers are not contiguous: 18, 21, 23 to 29, 31 and 32 have no name, so code must
         * not assume a continuous range.
         */
        public final  int RFT_INVALID_PATH_SERVER        = 19;
        public final  int RFT_INVALID_PATH_CLIENT        = 20;
        public final  int RFT_FILE_MORE_LARGE            = 22;
        public final  int RFT_PROCESS_ERROR_MOBILE 		= 33;
        public final  int RFT_CLIENT_NOT_MOBILE 		= 30;
        //Other failed
        public final  int RFT_OTHER_FAILURE 		     = 999;   
        
    }     
}
