package com.velviria.onetconnect.character;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener{
    final OnetBoardView host;

    DialogClickListener(OnetBoardView boardView){
        host=boardView;
    }

    /**
     * Every button, whatever i is, sets touchState back to 1.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        host.touchState=1;
    }

}
