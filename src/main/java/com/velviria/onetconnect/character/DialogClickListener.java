package com.velviria.onetconnect.character;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener{
    final OnetBoardView host;

    DialogClickListener(OnetBoardView boardView){
        host=boardView;
    }

    /**
     * Every button, whichever was pressed, sets touchState back to 1.
     */
    public void onClick(DialogInterface dialogInterface, int which) {
        host.touchState=1;
    }

}
