package com.belrazo.binder.ui.flow.todo;

import android.text.TextUtils;

import com.belrazo.binder.data.interactor.TodoInteractor;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.data.interactor.TodoInteractorImpl;
import com.belrazo.binder.data.interactor.BinderFlowsInteractor;
import com.belrazo.binder.data.interactor.BinderFlowsInteractorImpl;
import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.ImageEntity;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.ResourceList;
import com.belrazo.binder.ui.flow.BinderFlowPresenter;
import com.belrazo.binder.ui.util.DocumentUtil;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TodoPresenter extends BinderFlowPresenter<TodoView, ChatSession> implements TodoInteractor.OnTodoChangeListener {
    static final String TAG = TodoPresenter.class.getSimpleName();

    /**
     * Set by copyOrMoveTo and read when the copy succeeds, to decide whether the original is then
     * deleted.
     */
    boolean isMove;
    // When set, the todo is reloaded from its binder before it is bound to the view.
    private boolean refreshRequired = false;

    @Override
    public void attachView(TodoView view) {
        super.attachView(view);
    }

    TodoInteractor interactor;

    /**
     * Called on each refresh, so every refresh gets a new interactor instance.
     */
    TodoInteractor initFlowInteractor() {
        return new TodoInteractorImpl();
    }

    /**
     * Any old interactor is cleaned up before it is replaced, and the new one is initialised with
     * this presenter as its change listener. Without a baseObject this only logs a warning and
     * keeps the current interactor.
     */
    private void refreshFlowFiles() {
        if (baseObject != null) {
            if (interactor != null) {
                interactor.cleanup();
            }

            interactor = initFlowInteractor();
            interactor.init(baseObject, this);
            interactor.subscribe(null);
        } else {
            Log.w(TAG, "initTodoInteractor: no base object!");
        }
    }

    /**
     * The order matters: the view is bound from the current baseObject, then the interactor is
     * rebuilt, and only then are comments loaded, because loadComments uses the new interactor.
     */
    private void refreshFlaggedState() {
        if (view != null) {
            view.bindTodo(baseObject);
        }
        refreshFlowFiles();
        loadComments();
    }

    /**
     * Errors are ignored. The view is checked again inside the callback before the comments are
     * shown.
     */
    private void loadComments() {
        if (interactor != null) {
            interactor.retrieveComments(new ResultCallback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> response) {
                    if (view != null) {
                        view.showComments(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    @Override
    protected void createReferences(List<BinderFile> assets, List<BinderFolder> attachments) {
        if (interactor != null) {
            List<BaseEntity> refs = new ArrayList<>();
            if (assets != null && !assets.isEmpty()) {
                for (BinderFile item : assets) {
                    refs.add(item);
                }
            }

            if (attachments != null && !attachments.isEmpty()) {
                for (BinderFolder item : attachments) {
                    refs.add(item);
                }
            }

            if (refs.isEmpty()) {
                Log.e(TAG, "Todo createAttachments refs can not be null");
                return;
            }

            interactor.createAttachments(refs, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "Todo createAttachments onCompleted called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createAttachments onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    public void deleteComment(Feed comment) {
        if (comment == null) {
            return;
        }

        interactor.deleteComment(comment.getTodoComment(), new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void sendTextMessage(String textMessage, List<String> attachments) {
        if (interactor != null) {
            // This is the same interactor call updateActivityReminder uses, but with no id and a
            // reminder time of 0.
            interactor.createComment(textMessage, attachments, null, 0, new ResultCallback<Post>() {
                @Override
                public void onCompleted(Post response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void updateTodoTitle(String resourceId, List<String> pageIds) {
        if (interactor != null) {
            interactor.updateName(resourceId, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateName errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void createTodoWithTitle(String title) {
        if (interactor != null) {
            interactor.updateNote(title, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateNote errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void loadData(boolean forceLoad) {
        super.loadData(forceLoad);
        if (refreshRequired) {
            BinderFlowsInteractor request = new BinderFlowsInteractorImpl();
            Binder2 binder = new Binder2();
            binder.setBinderId(baseObject.getBinderId());
            request.init(binder, null);
            request.retrieveFlows(new ResultCallback<List<ImageEntity>>() {
                @Override
                public void onCompleted(List<ImageEntity> response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);
                    boolean itemExist = false;
                    for (ImageEntity item : response) {
                        if (item instanceof ChatSession) {
                            if (item.getSequence() == baseObject.getSequence()) {
                                baseObject = (ChatSession) item;
                                itemExist = true;
                                break;
                            }
                        }
                    }

                    if (itemExist) {
                        refreshFlaggedState();
                    } else {
                        Log.e(TAG, "Can't find the real BinderTodo");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        } else {
            refreshFlaggedState();
        }
    }

    @Override
    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlag);
        // Progress is shown even when there is no interactor to send the flag change to.
        showProgress();
        if (interactor != null) {
            interactor.setFlagged(isFlag, createCallback(Void.class, TAG));
        }
    }

    @Override
    public void setRemindMe(long timeInMillis) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", timeInMillis);
        if (interactor != null) {
            interactor.setReminder(timeInMillis, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "setRemindMe: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setRemindMe: errorCode={}, message={}", errorCode, message);
                }
            });
        } else {
            Log.w(TAG, "setRemindMe: remind date is not changed!");
        }
    }

    @Override
    public void completeTodo(final boolean isCompleted) {
        Log.i(TAG, "completeTodo: isCompleted={}", isCompleted);
        showProgress();
        if (interactor != null) {
            interactor.setCompleted(isCompleted, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                    }

                    BinderEvent event = new BinderEvent(isCompleted ? 188 : 189);
                    event.setData(baseObject);
                    BinderEventBus.getInstance().post(event);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "completeTodo: errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void setDueDate(long timeInMillis) {
        if (interactor != null) {
            // Success hides progress; failure is only logged.
            interactor.setDueDate(timeInMillis, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    public void deleteTodo() {
        Log.i(TAG, "delete");
        // Unlike flagTodo, progress is shown only when the request is actually sent.
        if (interactor != null) {
            showProgress();
            interactor.deleteTodo(createCallback(Void.class, TAG));
        }
    }

    /**
     * Nothing is copied here. The mode is stored for the type 180 event, which supplies the target
     * binder.
     */
    public void copyOrMoveTo(boolean isMove) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", isMove);
        this.isMove = isMove;
        if (view != null) {
            view.setMove(isMove);
        }
    }


    @Subscribe
    public void processEvent(final BinderEvent event) {
        switch (event.getType()) {
            case 180:
                showProgress();
                final Binder3 target = (Binder3) event.getData();
                Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", target);
                if (interactor != null) {
                    // The copy runs first. For a move, the original is deleted only after the copy
                    // succeeds, and the view then gets onDeleted followed by onMoved. For a copy,
                    // only onCopied is called. A failure at either step hides progress and shows
                    // the error message.
                    interactor.copyTo(target, new ResultCallback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "copyTodo: success");
                            if (isMove) {
                                interactor.deleteTodo(new ResultCallback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {
                                        Log.i(TAG, "onCompleted called with: response = {}", response);
                                        Binder3 sourceBinder = flowBinder.getBinderObject();
                                        DocumentUtil.onTodoMoved(sourceBinder, target, baseObject);
                                        hideProgress();
                                        if (view != null) {
                                            view.onDeleted();
                                            view.onMoved();
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                                        hideProgress();
                                        showErrorMessage(message);
                                    }
                                });
                            } else {
                                Binder3 sourceBinder = flowBinder.getBinderObject();
                                DocumentUtil.onTodoCopied(sourceBinder, target, baseObject);
                                hideProgress();
                                if (view != null) {
                                    view.onCopied();
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "copyTodo: errorCode = {}, message = {}", errorCode, message);
                            hideProgress();
                            showErrorMessage(message);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onDeleted() {
        if (view != null) {
            view.onDeleted();
        }
    }

    @Override
    public void onAttachmentsCreated(List<ResourceList> mediaInfoList) {
        // Each of the three attachment callbacks makes the view reload its attachments; the list
        // passed in is only logged.
        Log.i(TAG, "onAttachmentsCreated: attachments={}", mediaInfoList);
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void onAttachmentsUpdated(List<ResourceList> mediaInfoList) {
        Log.i(TAG, "onAttachmentsUpdated: attachments={}", mediaInfoList);
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void onAttachmentsDeleted(List<ResourceList> mediaInfoList) {
        Log.i(TAG, "onAttachmentsDeleted: attachments={}", mediaInfoList);
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void onTodoSaved() {
        if (view != null) {
            view.onFlowSaved();
            view.refreshAttachments();
        }
    }

    public void deleteTodoAttachment(ResourceList attachment) {
        Log.i(TAG, "deleteTodoAttachment: attachment={}", attachment);
        // Progress is shown on the view even if there is no interactor to send the delete to.
        if (view != null) {
            view.showProgress();
        }

        if (interactor != null) {
            interactor.deleteAttachment(attachment, createCallback(Void.class, TAG));
        }
    }

    public void openBinder() {
        if (view != null) {
            // baseObject must be non-null, because its binder id is read with no check.
            view.openBinder(baseObject.getBinderId());
        }
    }

    /**
     * As with deleteComment, the interactor must already exist.
     */
    public void updateComment(Feed comment, String message, List<String> attachments) {
        if (comment == null) {
            return;
        }

        interactor.updateComment(comment.getTodoComment(), message, attachments, new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void updateActivityReminder(String id, long reminderTime, String reminderText) {
        if (interactor != null) {
            interactor.createComment(null, null, id, reminderTime, new ResultCallback<Post>() {
                @Override
                public void onCompleted(Post response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Takes effect on the next loadData call, which reads the flag.
     */
    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }

    @Override
    public void assignTo(BaseUser newAssignee) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, baseObject);
        // The request is sent only when the assignee really changes. A null new assignee counts as
        // a change only if someone is currently assigned. A non-null one counts as a change when
        // it is not equal to the current assignee, so assigning the same user again sends nothing.
        // Both null is no change.
        if (interactor != null && baseObject != null) {
            boolean assigneeChanged;
            assigneeChanged = (newAssignee == null && baseObject.getAssignee() != null) ? true : false;
            if (!assigneeChanged) {
                assigneeChanged = (newAssignee != null) && !newAssignee.equals(baseObject.getAssignee());
            }
            Log.i(TAG, "assignTo: changed={}", assigneeChanged);
            if (assigneeChanged) {
                interactor.assignTo(newAssignee, new ResultCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "assignTo: success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "assignTo: errorCode={}, message={}", errorCode, message);
                    }
                });
            }
        } else {
            Log.i(TAG, "assignTo: assignee is not changed!");
        }
    }

    @Override
    public void uploadResourceFile(BinderEntity binder, String filePath, String type, final boolean bOpen) {
        // A null or empty path is rejected before any upload starts.
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "uploadFile path is null");
            return;
        }

        if (fileImportInteractor != null) {
            // Only the file's name is passed on after the upload: a path of "/sdcard/a.pdf" gives
            // "a.pdf".
            final File localFile = new File(filePath);
            fileImportInteractor.createFile(null, filePath, type, true, null, new ResultCallback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile response) {
                    Log.i(TAG, "uploadResourceFile onCompleted");
                    if (view != null) {
                        view.hideImportingDialog();
                    }

                    // Success and failure both close the importing dialog. The uploaded file is
                    // opened only when bOpen is true.
                    if (bOpen) {
                        onFileUploaded(localFile.getName(), response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideImportingDialog();
                    }

                    if (view != null) {
                        view.onUploadError(errorCode, message);
                    }
                }
            });
        }
    }
}
