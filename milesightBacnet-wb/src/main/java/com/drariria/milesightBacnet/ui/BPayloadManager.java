/*
 * A manager for the payload codec container. It shows a table of codecs and three commands: an
 * upload from the gateway, an online upgrade, and an offline upgrade from a chosen zip file. Each
 * command calls the matching container action and then progress(0), so the base class opens its
 * progress dialog, which later "progressGateway" topics advance and close. The commands are
 * disabled while the container reports that it is communicating. Component events go both to the
 * base popup handling and to the table. BPayloadView embeds this manager and forwards its events
 * here.
 */
package com.drariria.milesightBacnet.ui;

import com.tridium.workbench.ord.BFileOrdChooser;
import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;
import com.drariria.milesightBacnet.driverExt.BPayloadCodec;
import com.drariria.milesightBacnet.driverExt.BPayloadCodecContainer;
import com.drariria.milesightBacnet.util.PostUtil;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBlob;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.file.ExtFileFilter;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * BPayloadManager
 *
 */
@NiagaraType
public class BPayloadManager extends BAbstractNotifyManager
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPayloadManager.class);

  //endregion Type

  //region Constructor

  public BPayloadManager()
  {
  }

  //endregion Constructor

  @Override
  protected MgrModel makeModel(){
    return new PayloadModel(this);
  }

  @Override
  protected MgrController makeController(){
    return new PayloadController(this);
  }

  //region Topic Handling

  @Override
  public void handleComponentEvent( BComponentEvent event)
  {
    // The base class handles the notify and progress topics first, then the table receives the
    // same event to update its rows.
    super.handleComponentEvent(event);
    MgrController controller = getController();
    BMgrTable table = controller.getTable();
    table.handleComponentEvent( event );
  }

  //endregion Topic Handling

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  class PayloadController extends MgrController{

    MgrCommand upload;
    MgrCommand upgradeOnline;
    MgrCommand upgradeOffline;

    public PayloadController(BAbstractManager manager) {
      super(manager);

      upload = new UploadCommand(manager);
      upgradeOnline= new UpgradeOnlineCommand(manager);
      upgradeOffline= new UpgradeOfflineCommand(manager);
    }

    @Override
    protected IMgrCommand[] makeCommands() {
      // Only the three gateway commands are offered, so the toolbar has no new or edit command.
      return new IMgrCommand[]{upload, upgradeOnline, upgradeOffline };
    }

    @Override
    public void updateCommands(){
      // The communicating check is applied after the inherited update, so it decides the final
      // enabled state of all three commands.
      super.updateCommands();

      // The cast relies on the manager's target being a payload codec container.
      BPayloadCodecContainer container = (BPayloadCodecContainer)getManager().getTarget();
      boolean enabled = !container.getIsCommunicating();
      upload.setEnabled(enabled);
      upgradeOnline.setEnabled(enabled);
      upgradeOffline.setEnabled(enabled);

    }

    class UploadCommand extends MgrCommand{
      public UploadCommand(BWidget w)
      {
        super(w, BMilesightNetwork.lex,"upload");
        setFlags(15);
      }

      @Override
      public CommandArtifact doInvoke() throws Exception{
        // Only OK starts the upload. Cancel leaves the payloads and the dialog state unchanged.
        if( BDialog.open(getManager(), "Warning", "Click OK to remove all payloads and upload from gateway.",BDialog.OK_CANCEL)==BDialog.OK){
          BPayloadCodecContainer container = (BPayloadCodecContainer)getManager().getTarget();
          container.upload();
          // Opens the progress dialog right after the action starts, so later progress topics have
          // a dialog to move.
          progress(0);
        }
        return null;
      }
    }

    class UpgradeOnlineCommand extends MgrCommand{
      public UpgradeOnlineCommand(BWidget w)
      {
        super(w, BMilesightNetwork.lex,"upgradeOnline");
        setFlags(15);
      }

      @Override
      public CommandArtifact doInvoke() throws Exception{
            // Unlike upload, this starts without a confirmation prompt.
            BPayloadCodecContainer container = (BPayloadCodecContainer)getManager().getTarget();
            container.upgradeOnline();
            progress(0);
        return null;
      }
    }

    class UpgradeOfflineCommand extends MgrCommand{
      public UpgradeOfflineCommand(BWidget w)
      {
        super(w, BMilesightNetwork.lex,"upgradeOffline");
        setFlags(15);
      }

      /**
       * Remembers the last chosen file so the next chooser opens there. It starts at the local
       * file root.
       */
      BOrd oldOrd = BOrd.make("local:|file:");
      @Override
      public CommandArtifact doInvoke() throws Exception{
        BPayloadCodecContainer container = (BPayloadCodecContainer)getManager().getTarget();
        // Open the file ord chooser to let the user choose
        BFileOrdChooser fileOrdChooser = new BFileOrdChooser();
        fileOrdChooser.addFilter(new ExtFileFilter("Payload file(*.zip)", "zip"));
        // Returns null when the user cancels, and then nothing is sent and no dialog opens.
        BOrd ord = fileOrdChooser.openChooser( getManager(), container,oldOrd,null);
        if( ord != null ){
          BIFile file = (BIFile)ord.get();
          oldOrd = ord;
          // The whole file is read into memory and sent to the container as a single blob.
          byte[] data = PostUtil.readFile(file);
          container.upgradeOffline(BBlob.make(data));
          progress(0);
        }
        return null;
      }
    }

  }


  static class PayloadModel extends MgrModel
  {

    public PayloadModel(BAbstractManager abstractManager){
      super(abstractManager);
    }


    public MgrTypeInfo[] getNewTypes()
    {
      // Codecs are the only type this model offers.
      return MgrTypeInfo.makeArray(BPayloadCodec.TYPE);
    }

    protected MgrColumn[] makeColumns()
    {
      // Columns in display order: payload name, id, EUI prefix, type and description.
      return new MgrColumn[]{
              new MgrColumn.Prop(BPayloadCodec.payloadName, MgrColumn.EDITABLE | MgrColumn.READONLY),
              new MgrColumn.Prop("Payload Id", BPayloadCodec.id, MgrColumn.EDITABLE | MgrColumn.READONLY),
              new MgrColumn.Prop(BPayloadCodec.devEUIPrefix,MgrColumn.EDITABLE | MgrColumn.READONLY),
              new MgrColumn.Prop("Payload Type", BPayloadCodec.isCustom, MgrColumn.EDITABLE | MgrColumn.READONLY),
              new MgrColumn.Prop(BPayloadCodec.description,MgrColumn.EDITABLE | MgrColumn.READONLY),
      };
    }


  }

}
